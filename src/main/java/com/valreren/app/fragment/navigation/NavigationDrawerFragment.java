/*
 * Builds and maintains a side navigation drawer: a list of sections sorted by position and
 * grouped, a user block with login or profile actions, and a title line. renderMenuList gathers
 * sections from ValrerenContext, sorts and groups them, and rebuilds every row. It runs on each
 * onResume and again whenever the inner listener receives a bus event that asks for a redraw. That
 * listener is registered in onResume and unregistered in onPause. The host activity must implement
 * NavigationDrawerCallbacks and call setUp to wire the DrawerLayout and the ActionBarDrawerToggle.
 * The selected row is given a fixed view ID, which a global layout listener uses to scroll the
 * list once per resume.
 */
package com.valreren.app.fragment.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.valreren.app.CloseAppTask;
import com.valreren.app.R;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.event.ShowHelpEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NavigationDrawerFragment extends Fragment {
    /**
     * Shared singleton that supplies config values, sections, the user, photos and the current
     * event to every render.
     */
    ValrerenContext valrerenContext = ValrerenContext.getInstance();
    /**
     * The bus registers this one listener object rather than the fragment, so onResume and onPause
     * register and unregister the same instance.
     */
    NavigationDrawerListener navigationDrawerListener = new NavigationDrawerListener();

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Per the design guidelines, you should show the drawer on launch until the user manually
     * expands it. This shared preference tracks this.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * View ID given to the selected row so layoutListener can find it with findViewById, which
     * returns the first matching view.
     */
    private static final int ID = 100000;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Assigned only in setUp, so it is null until then; selectItem, the row click handler and
     * isDrawerOpen check it before use.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * Container that receives the group header and the section rows; renderMenuList empties it
     * first, so repeated renders do not stack duplicate rows.
     */
    private LinearLayout mDrawerListView;

    /**
     * The fragment's container in the activity layout, looked up in setUp; DrawerLayout uses it to
     * open, close and query this drawer.
     */
    private View mFragmentContainerView;

    /**
     * Restored from the saved Bundle in onCreate and written back in onSaveInstanceState, so it
     * survives recreation.
     */
    private int mCurrentSelectedPosition = 0;

    /**
     * True when onCreate received saved state; setUp then skips opening the drawer.
     */
    private boolean mFromSavedInstanceState;

    private boolean mUserLearnedDrawer;

    /**
     * Captured in onCreateView; renderMenuList and renderUserInfo inflate with it, so they need
     * the view to exist.
     */
    private LayoutInflater inflater;

    /**
     * Title written to the eventTitle view at the end of each render; the last group that assigns
     * it wins.
     */
    private String eventTitle;

    /**
     * Root view of the drawer; after layout, its width is set to 75% of the display width.
     */
    View layout;

    /**
     * Scrolling container that layoutListener searches for the selected row and scrolls.
     */
    View layoutScrollable;

    /**
     * Requires the host to be an AppCompatActivity; getSupportActionBar returns null when the
     * activity has no action bar.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity)getActivity()).getSupportActionBar();
    }

    /**
     * Set when no current section exists and a "home" section is drawn as selected; layoutListener
     * then scrolls to the top instead of to the row.
     */
    boolean isInHome = false;
    List<Section> sectionList = new ArrayList<>();
    /**
     * Maps each group name to its sections. Every list keeps the order of sectionList, so each
     * list is sorted by position after renderMenuList sorts.
     */
    HashMap<String, ArrayList<Section>> sectionsGroup;

    /**
     * Buckets sectionList by getSectionGroup. Example: A(pos 1, default), B(pos 2, global), C(pos
     * 3, default) gives default=[A, C] and global=[B]. A null group name becomes a HashMap null
     * key.
     */
    private void groupSections() {
        sectionsGroup = new HashMap<String, ArrayList<Section>>();
        for (Section section : sectionList) {
            String group = section.getSectionGroup();

            if (!sectionsGroup.containsKey(group)) {
                sectionsGroup.put(group, new ArrayList<Section>() );
            }

            ArrayList<Section> sectionsTemp = sectionsGroup.get(group);
            sectionsTemp.add(section);
            sectionsGroup.put(group, sectionsTemp);
        }
    }

    /**
     * Rebuilds the whole drawer from current data. It collects sections, sorts and groups them,
     * draws one row per visible section in the "default" and "global" groups, then draws the user
     * block and the title. It calls getView(), so it must only run while the fragment has a view.
     */
    private void renderMenuList() {
        mDrawerListView.removeAllViews();

        sectionList = new ArrayList<Section>();

        AppEvent appEvent = this.valrerenContext.getCurrentAppEvent();
        SectionManager sectionManager = valrerenContext.getSectionManager();

        // With no current event, only the multi-event and debug sections can appear.
        if (appEvent != null) {
            sectionList.addAll(valrerenContext.getDatabaseManager().getSectionRepository().getAll(appEvent.id));
        }

        if (valrerenContext.isMultiEvent()) {
            sectionList.addAll(sectionManager.getMultieventFakeSections());
        }

        if (valrerenContext.isDebugMode()) {
            sectionList.add(sectionManager.getDevSection());
        }

        // An empty LOAD_APP_NAME config reveals a back button that runs CloseAppTask. Otherwise
        // the button keeps the visibility set in the layout.
        if (valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")) {
            View btnEventStore = getView().findViewById(R.id.back_eventstore);
            btnEventStore.setVisibility(View.VISIBLE);
            btnEventStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CloseAppTask(NavigationDrawerFragment.this.getContext(), NavigationDrawerFragment.this.valrerenContext).execute();
                }
            });

            ImageView back_eventstore_image = (ImageView)getView().findViewById(R.id.backButtonImage);
            if (back_eventstore_image != null) {
                // Color.parseColor throws IllegalArgumentException if the configured color string
                // cannot be parsed.
                Tools.applyColor(back_eventstore_image, Color.parseColor(valrerenContext.getAppButtonColor()));
            }
        }

        // Casts the host to ValrerenActionBarActivity. A null section means no section is current,
        // and the home-type section is then marked selected.
        Section currentSection = ((ValrerenActionBarActivity)getActivity()).getSection();

        // Sorts in ascending position. Collections.sort is stable, so sections with equal
        // positions keep the order in which they were added.
        Collections.sort(sectionList, new Comparator<Section>() {
            public int compare(Section a, Section b) {
                if (a.position < b.position) return -1;
                if (a.position > b.position) return 1;
                return 0;
            }
        });

        groupSections();

        // Only these two groups are drawn, "default" first. Sections in any other group are
        // grouped but never shown.
        String[] prioritySections = { "default", "global" };

        for (String group : prioritySections) {
            if (!sectionsGroup.containsKey(group)) {
                continue;
            }


            // "global" gets an inline header row while an event is open; without an event, its
            // header text becomes eventTitle instead. With no event and both groups present,
            // global's title overwrites default's because global is processed second.
            if (!group.equals("default")) {
                if (this.valrerenContext.getCurrentAppEvent() != null) {
                    TextView textHeader = new TextView(getActivity(), null, R.attr.navigationDrawerItemHeader);
                    textHeader.setText(sectionManager.getSectionHeaderTitle(group));
                    mDrawerListView.addView(textHeader);
                } else {
                    eventTitle = sectionManager.getSectionHeaderTitle(group);
                }

            } else {
                eventTitle = sectionManager.getSectionHeaderTitle(group);
            }

            final ArrayList<Section> sections = sectionsGroup.get(group);

            for (Section section : sections) {
                // Outside debug mode, sections with no target activity are skipped; in debug mode
                // they are drawn anyway.
                if (!this.valrerenContext.isDebugMode() && section.getActivityByType() == null) {
                    continue;
                }

                boolean selected = false;

                // A row is selected when its id matches the current section. With no current
                // section, every section of type "home" is selected and receives ID.
                if (currentSection != null && section.id.equals(currentSection.id)) {
                    selected = true;
                } else if (currentSection == null && (section.type.equals("home"))) {
                    this.isInHome = true;
                    selected = true;
                }

                View item_menu_drawer = inflater.inflate(R.layout.part_drawer_menu_item, null);

                // Paints the pressed color on ACTION_DOWN and restores the normal color on
                // ACTION_CANCEL. Returning false leaves the event unconsumed, so the click
                // listener still fires.
                item_menu_drawer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                            v.setBackgroundColor(getResources().getColor(R.color.PartDrawermenuItemBackgroundActive));
                        } else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                            v.setBackgroundColor(getResources().getColor(R.color.PartDrawermenuItemBackground));
                        }

                        return false;
                    }
                });

                TextView menu_text_view = (TextView)item_menu_drawer.findViewById(R.id.drawer_menu_item_text);
                ImageView icon = (ImageView)item_menu_drawer.findViewById(R.id.icon);
                TextView badge = (TextView) item_menu_drawer.findViewById(R.id.badge);
                GradientDrawable badgeBackground = (GradientDrawable) getResources()
                        .getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background).getConstantState()
                        .newDrawable();
                badgeBackground.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
                badge.setBackgroundDrawable(badgeBackground);

                // The icon name is looked up in the built-in resource map first.
                // "icon_type_custom" loads iconUrl from the photo cache or fetches it into the
                // view. Any other name keeps the layout's default image.
                if (section.iconDrawerResources.containsKey(section.icon)) {
                    icon.setImageResource(section.iconDrawerResources.get(section.icon));
                } else if (section.icon.equals("icon_type_custom")) {
                    if (valrerenContext.getPhotoManager().hasPhoto(section.iconUrl, valrerenContext.getCurrentAppEvent())) {
                        icon.setImageBitmap(valrerenContext.getPhotoManager().getBitMapCache(section.iconUrl, valrerenContext.getCurrentAppEvent()));
                    } else {
                        valrerenContext.getPhotoManager().setBitMapInImageViewFromUrl(icon, section.iconUrl, valrerenContext.getCurrentAppEvent());
                    }

                    // Custom icons are forced to 21dp square. The row is not attached yet, so
                    // editing the params object takes effect when it is laid out.
                    ViewGroup.LayoutParams params = icon.getLayoutParams();
                    params.height = Tools.dpToPx(valrerenContext.getContext(), 21);
                    params.width = Tools.dpToPx(valrerenContext.getContext(), 21);
                }

                Boolean coloredIcon = valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED");
                // Selected rows take the selected text color. Their icon is tinted when it has a
                // URL and is colorable, or when the colored-icon config is on and the icon is not
                // custom. Unselected rows are tinted with the text color only when the config is
                // on and the section is colorable.
                if (selected) {
                    item_menu_drawer.setId(ID);
                    menu_text_view.setTextColor(Color.parseColor(ColorFaker.theme_menu_selected_color()));
                    if (section.hasIconUrl() && section.hasColored()) {
                        Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_selected_color()));
                    } else if (coloredIcon && (!section.icon.equals("icon_type_custom"))) {
                        Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_selected_color()));
                    }

                } else {
                    if (coloredIcon && section.hasColored()) {
                        Tools.applyColor(icon, Color.parseColor(ColorFaker.theme_menu_text_color()));
                    }
                }

                menu_text_view.setText(section.name);

                // The badge is shown only for a positive count; at zero it keeps the layout's
                // visibility.
                int itemsPending = sectionManager.getNbItemsPending(section, appEvent);

                if (itemsPending > 0) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(String.valueOf(itemsPending));
                }

                // Starts the section's activity through SectionManager, then closes the drawer if
                // setUp has run.
                item_menu_drawer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        valrerenContext.getSectionManager().startActivitySection(getActivity(), section);

                        if (mDrawerLayout != null) {
                            mDrawerLayout.closeDrawers();
                        }
                    }
                });

                mDrawerListView.addView(item_menu_drawer);
            }
        }

        // The user block is rendered when registration is allowed, the user is logged in, or
        // private sections exist. Otherwise the container is emptied.
        if (valrerenContext.getApp().allowUserRegistration || valrerenContext.getUserManager().getUser().getLogged() ||
                this.valrerenContext.hasPrivateSections()) {
            renderUserInfo();
        } else {
            ((ViewGroup) getView().findViewById(R.id.userInfo)).removeAllViews();
        }

        ((TextView)getView().findViewById(R.id.eventTitle)).setText(eventTitle);
    }

    /**
     * Replaces the userInfo container's content with a freshly inflated user_info view. A
     * logged-in user gets name, subtitle, photo and a profile arrow. A logged-out user gets login
     * and register buttons instead.
     */
    private void renderUserInfo() {
        ViewGroup userInfo = (ViewGroup)getView().findViewById(R.id.userInfo);
        userInfo.removeAllViews();

        View user_info = inflater.inflate(R.layout.user_info, null, false);

        User user = valrerenContext.getUserManager().getUser();

        View buttonContainer = user_info.findViewById(R.id.buttonContainer);

        Button loginButton = (Button)user_info.findViewById(R.id.loginButton);
        Button registerButton = (Button)user_info.findViewById(R.id.registerButton);

        // The listener sits on the container, not the inflated child. It captures the user at
        // render time, so a login after this render only takes effect at the next render. It calls
        // mDrawerLayout without a null check, so setUp must have run.
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawers();

                // Already on the account screen, so the click only closes the drawer.
                if (getActivity() instanceof MyAccountActivity) return;

                if (user.getLogged() && valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE")) {
                    Intent my_account_intent = new Intent(getActivity(), MyAccountActivity.class);
                    startActivity(my_account_intent);
                }
            }
        });

        final ImageView user_info_photo = (ImageView)user_info.findViewById(R.id.user_info_photo);
        TextView user_info_title = (TextView)user_info.findViewById(R.id.user_info_title);
        TextView user_info_subtitle = (TextView)user_info.findViewById(R.id.user_info_subtitle);

        String urlPhoto = null;

        if (user.getLogged()) {
            buttonContainer.setVisibility(View.GONE);
            user_info.findViewById(R.id.arrowBadget).setVisibility(View.VISIBLE);

            urlPhoto = user.getAttendee().getPhotoObject().list;
            user_info_title.setText(user.getAttendee().name);

            // A null company or title contributes nothing; company "Sales" with a null title gives
            // "Sales - ".
            String company = (user.getAttendee().company != null) ? user.getAttendee().company + " - " : "";
            String title = (user.getAttendee().title != null) ? user.getAttendee().title : "";
            user_info_subtitle.setText(company + title);

            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        } else {
            buttonContainer.setVisibility(View.VISIBLE);
            user_info_title.setVisibility(View.GONE);
            user_info_subtitle.setVisibility(View.GONE);

            // With registration off, only the login button remains. With it on, both buttons show
            // and the login button is relabeled with login_register.
            if (!valrerenContext.getApp().allowUserRegistration) {
                registerButton.setVisibility(View.GONE);
            } else {
                loginButton.setText(R.string.login_register);
            }

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });

            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    startActivity(intent);
                }
            });
        }


        // Runs in both branches; when the user is logged out, urlPhoto is still null here.
        ImageDownloader imageDownloader = new ImageDownloader();
        imageDownloader.download(urlPhoto, user_info_photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getUserDrawerConfig());

        userInfo.addView(user_info);
    }

    /**
     * Records the position, closes the drawer if setUp has run, and notifies the host. When called
     * from onCreate, onAttach has already set mCallbacks but setUp has not run, so only the
     * callback fires.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;

        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }

        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Fails attachment at once if the host does not implement NavigationDrawerCallbacks,
     * rethrowing with a readable message.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Drawer is always treated as learned, so it is never opened automatically
        mUserLearnedDrawer = true;

        // Restores the selection and marks the restore so setUp will not open the drawer.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select either the default item (0) or the last selected item.
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not delivered to this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Posted so it runs after the parent has assigned layout params, which are then replaced
        // with a width of 75% of the display; a 1080 px wide display gives 810 px.
        layout.post(new Runnable() {
            @Override
            public void run() {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = (size.x * 75) / 100;
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.width = width;
                layout.setLayoutParams(params);
            }
        });

        layoutScrollable = layout.findViewById(R.id.listContainer);

        mDrawerListView = (LinearLayout) layout.findViewById(R.id.sections_list_drawer);

        return layout;
    }

    /**
     * Guard that limits the auto-scroll to the first global layout after each resume; onResume
     * resets it.
     */
    private boolean isMoveScroll = false;

    /**
     * After layout, scrolls so the selected row's top sits one third down the visible area.
     * Example: height 900 and row top 1200 give thirdPart 300 and end 900; a top of 300 or less
     * gives 0. The list scrolls to end only outside home and when getLocalVisibleRect reports the
     * row is not visible; otherwise it scrolls to the top.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (!NavigationDrawerFragment.this.isMoveScroll) {
                View selected = layoutScrollable.findViewById(ID);

                if (selected != null) {
                    int size = layoutScrollable.getHeight();
                    int top = selected.getTop();
                    int thirdPart = size/3;

                    int end = (top>thirdPart) ? (top-thirdPart) : 0;

                    Rect scrollBounds = new Rect();
                    layoutScrollable.getHitRect(scrollBounds);

                    if (!isInHome && !selected.getLocalVisibleRect(scrollBounds)) {
                        layoutScrollable.scrollTo(0, end);
                    } else {
                        layoutScrollable.scrollTo(0, 0);
                    }
                }

                // Set even when no row carries ID, so later layouts never move the list during
                // this resume.
                isMoveScroll = true;
            }
        }
    };

    /**
     * Casts the host to ValrerenDrawerActivity. The toggle gets the item only while the drawer is
     * active, and short-circuiting skips it otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (
                (((ValrerenDrawerActivity) getActivity())
                .isActiveDrawer() && mDrawerToggle.onOptionsItemSelected(item))
            ) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (mDrawerLayout != null) {
            isDrawerOpen();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * False before setUp, because mDrawerLayout is still null.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * The host calls this once the fragment is attached, because it uses getActivity(). It links
     * the container view, the DrawerLayout, the action bar's up button and the toggle that reacts
     * to drawer movement.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.open,
                R.string.close
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // and getView() are unusable.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu();
                // Hides the edit-account tip whenever the drawer closes, so it only shows while
                // the drawer is open.
                View tipEditAccount = getView().findViewById(R.id.tip_edit_account);
                if (tipEditAccount != null){
                    tipEditAccount.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // Hides the soft keyboard of whichever view has focus so it does not cover the
                // drawer.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
                // onShowHelp decides whether the tip actually appears.
                ValrerenApplication.bus.post(new ShowHelpEvent());
            }
        };

        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Posted so syncState runs after DrawerLayout has restored its state, making the indicator
        // match the real open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // setDrawerListener replaces any earlier listener with the toggle, which then receives
        // slide, open and close events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Needs setUp first, because mDrawerLayout is used without a null check; it opens or closes
     * the START-edge drawer.
     */
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Null until setUp, so configuration changes before that are ignored here.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Prevents later selectItem calls from reaching a detached activity.
        mCallbacks = null;
    }

    /**
     * Registration here is paired with unregistration in onPause, as Otto rejects a second
     * registration of the same object.
     */
    @Override
    public void onResume() {
        super.onResume();
        ValrerenApplication.bus.register(this.navigationDrawerListener);
        // Rebuilding on every resume picks up changes made to sections, the user or badges while
        // the fragment was paused.
        renderMenuList();

        ViewTreeObserver vto = layoutScrollable.getViewTreeObserver();

        // Reset before attaching the listener so the scroll runs once for this resume.
        isMoveScroll = false;

        // removeOnGlobalLayoutListener exists only from API 16. Removing before adding keeps one
        // copy across resumes. Below API 16 no auto-scroll listener is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            vto.removeOnGlobalLayoutListener(layoutListener);
            vto.addOnGlobalLayoutListener(layoutListener);
        }

        // If the drawer is still open after resuming, the tip check runs again.
        if (isDrawerOpen()) {
            ValrerenApplication.bus.post(new ShowHelpEvent());
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        // No-op before setUp creates the toggle.
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(enable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the register call in onResume.
        ValrerenApplication.bus.unregister(this.navigationDrawerListener);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Receives bus events and redraws the drawer or updates the edit-account tip. It is registered
     * only between onResume and onPause.
     */
    public class NavigationDrawerListener {

        @Subscribe
        public void onRenderMenuList(RenderMenuListEvent event) {
            renderMenuList();
        }

        @Subscribe
        public void onShowHelp(ShowHelpEvent event) {
            // Shows the edit-account tip once per user: the user exists, has not seen it, the
            // drawer is open, the user is logged in and profile editing is enabled. It then
            // records the tip as shown and saves the user; any other case hides the tip.
            User user = valrerenContext.getUserManager().getUser();
            View tipEditAccount = getView().findViewById(R.id.tip_edit_account);
            if (
                    user != null &&
                    !user.hasTipShown("tip_edit_account") &&
                    isDrawerOpen() &&
                    valrerenContext.getUserManager().getUser().getLogged() &&
                    valrerenContext.getConfigBoolean("com.valreren.app.EDIT_USER_PROFILE")
            ) {
                tipEditAccount.setVisibility(View.VISIBLE);
                user.setTipShow("tip_edit_account", true);
                valrerenContext.getUserManager().saveUser(valrerenContext.getUserManager().getUser());
            } else {
                tipEditAccount.setVisibility(View.INVISIBLE);
            }
        }

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            // Redraws only when unread messages exist, so badge counts refresh.
            if (event.hasNotReadMessages())
                renderMenuList();
        }

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            // Redraws only for a positive notification count.
            if (event.getNbNotifications() > 0) {
                renderMenuList();
            }
        }
    }
}
