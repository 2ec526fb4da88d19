/*
 * Shows the home dashboard for the current event: a logo, a horizontal sponsor strip and a grid of
 * section tiles with pending-item badges. The grid is rebuilt on every resume, and each tile is
 * sized once the table's width is known. Notification intents from onCreate and onNewIntent may
 * switch the current event and open a messages or notifications screen. On resume, read
 * notifications stored locally are sent to the API and, on success, marked read in the database. A
 * bus listener, registered between onResume and onPause, reruns the badge runnables kept in
 * sectionsRunnable and stops the pull-to-refresh spinner, and onPostResume may then ask the user
 * to attend the event on first open.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.ErrorLog;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.notification.MarkAsReadRequest;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.adapter.SponsorHomeListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.oauth.Token;
import com.valreren.app.service.Notification;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;
import com.valreren.app.utils.FlurryTools;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;

import it.sephiroth.android.library.widget.HListView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pull-to-refresh reaches onRefresh through the listener set in onCreate.
 */
public class HomeActivity extends ValrerenDrawerActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final String EXTRA_CATEGORY_ID = "com.valreren.app.activity.HomeActivity.CATEGORY_ID";
    /**
     * processNotifications writes the same key as the literal "section_id".
     */
    public static final String SECTION_ID = "section_id";
    public static final String SECTION_TYPE = "section_type";

    /**
     * Registered on the bus in onResume and unregistered in onPause, so badge and refresh events
     * reach this screen only while it is resumed.
     */
    HomeActivityListener homeActivityListener = new HomeActivityListener();
    /**
     * Maps a section type to the runnable that recomputes that tile's badge. A later section with
     * the same type replaces the earlier entry, so updateBadges refreshes only the last one. The
     * map is never cleared, so entries from earlier renders stay until a section of the same type
     * replaces them.
     */
    HashMap<String, Runnable> sectionsRunnable = new HashMap<String, Runnable>();
    /**
     * Reset to false on each resume so the layout listener added by renderDashBoardItems sizes the
     * rebuilt tiles once.
     */
    private boolean isRenderDashBoard = false;


    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_home;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    ScrollView scrollView;
    HListView sponsorsListView;
    CustomSwipeToRefresh swipeRefreshLayout;
    LinearLayout tableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden, and the logo set up in renderDashBoardItems toggles the drawer
        // instead.
        getSupportActionBar().hide();
        this.scrollView = findViewById(R.id.scrollView);
        this.scrollView.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));
        this.swipeRefreshLayout = findViewById(R.id.swipe_container);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        UITools.configureSwipeRefresh(this, swipeRefreshLayout);
        // Notification handling runs before the password check, so ForceChangePassword is started
        // last and sits above any screen a notification opened.
        processNotifications(getIntent());
        if (this.valrerenContext.isForceChangePassword()) {
            this.startActivity(new Intent(this, ForceChangePassword.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles notification taps that arrive while this activity already exists.
        processNotifications(intent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregister(homeActivityListener);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume has rebuilt the dashboard and registered the listener, so the attend
        // prompt comes after the tiles are in place.
        checkFirstOpenEvent();
    }

    @Override
    public void onRefresh() {
        // The update check state for the current event is reset first, so the following check runs
        // even if one was done recently. With no current event the check only stops the spinner,
        // through onSynCheckEvent.
        if (valrerenContext.getCurrentAppEvent() != null)
            valrerenContext.resetCheckForUpdates(valrerenContext.getCurrentAppEvent().id);
        valrerenContext.checkForUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isRenderDashBoard = false;
        register(homeActivityListener);

        // Rebuilds every tile on each resume, so section, sponsor and badge changes made on other
        // screens show up.
        renderDashBoardItems();

        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // The page view is logged only when an event is selected, with the app id and event id as
        // parameters.
        if (this.valrerenContext.getCurrentAppEvent() != null) {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("app_id", ValrerenContext.getInstance().getApp().id);
                put("app_event", HomeActivity.this.valrerenContext.getCurrentAppEvent().id);
            }};
            FlurryTools.pageLogEvent("home", params);
        }

        // Show Update Dialog
        if (valrerenContext.canShowUpdateAvailable())
            valrerenContext.showUpdateDialog(this);

        // Read notifications recorded locally are pushed to the API in one request; nothing is
        // sent when the list is empty.
        if (userIsLogged()) {
            final DatabaseHelper db = DatabaseHelper.getInstance(this.valrerenContext.getContext(), UiUtils.getDatabaseName());
            try {
                final ArrayList<String> notificationIds = db.getReadNotificationIds();
                if (notificationIds.size() > 0) {
                    // The global access token authorizes the request. Failures reading the ids or
                    // the token are caught below and only printed, so the resume still completes.
                    final Token token = this.valrerenContext.getApiManager().getClient().getGlobalAccessToken();
                    MarkAsReadRequest markAsReadRequest = new MarkAsReadRequest(
                            this.valrerenContext.getAppPref().getApiUrl(),
                            token.getAccessToken(), notificationIds,
                            response -> {
                                try {
                                    // On success, the matching Notification rows are marked read
                                    // by _id. Then every NotificationStatus row is deleted, since
                                    // the delete builder has no where clause, and
                                    // RenderMenuListEvent is posted on the bus.
                                    UpdateBuilder updateBuilder = db.getDao(com.valreren.app.model.Notification.class).updateBuilder();
                                    updateBuilder.updateColumnValue("isRead", true).where().in("_id", notificationIds);
                                    updateBuilder.update();
                                    DeleteBuilder deleteBuilder = db.getDao(NotificationStatus.class).deleteBuilder();
                                    deleteBuilder.delete();
                                    ValrerenApplication.bus.post(new RenderMenuListEvent());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            },
                            error -> ErrorLog.logError("error migration notifications as read")
                    );
                    // Queued through RequestManager with the application context; the callbacks
                    // run when the response arrives, which may be after this activity has paused.
                    RequestManager.getInstance(this.valrerenContext.getContext().getApplicationContext()).addToRequestQueue(markAsReadRequest);
                }
            } catch (SQLException | ApiException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (e == null) {
            // A success alert is shown only for task 16 with no exception.
            if (taskId == 16) {
                UITools.alertUser(getApplicationContext(), getString(R.string.attendee_registered_event_success), false, null, null);
            }
        }
    }

    /**
     * Number of tiles per dashboard row, read from an integer resource. It is also the divisor for
     * tile width in the layout listener.
     */
    private int getNbItems() {
        return this.getResources().getInteger(R.integer.nb_items_dashboard);
    }

    /**
     * The zero-based index i is right-most in its row when i + 1 is a multiple of nbItems; with
     * nbItems 3, indexes 2 and 5 qualify.
     */
    private boolean isOnBorderRight(int i, int nbItems) {
        return ((i + 1) % nbItems == 0);
    }

    /**
     * Takes a zero-based row index; with 3 rows, only row 2 is last.
     */
    private boolean isLastRow(int row, int numRows) {
        return ((row) == numRows - 1);
    }

    protected ImageView logoView;
    protected GridView gridView;

    /**
     * Returns early for users who are not logged in, and for single-event apps where registering
     * already makes users attendees.
     */
    private void checkFirstOpenEvent() {
        User currentUser = this.valrerenContext.getUserManager().getUser();
        if ((!this.valrerenContext.isMultiEvent() && valrerenContext.getApp().usersAttendToEventWhenRegistering) || !currentUser.getLogged())
            return;

        // The event is marked as opened whether or not the prompt was shown or answered, so the
        // prompt appears at most once per event for this user.
        if (this.valrerenContext.getCurrentAppEvent() != null && currentUser.isFirstOpenEvent(this.valrerenContext.getCurrentAppEvent())) {
            if (existsAttendeeSection() && !currentUser.isAttendEvent(this.valrerenContext.getCurrentAppEvent())) {
                askForAttendee();
            }
            currentUser.setFirstOpenEvent(this.valrerenContext.getCurrentAppEvent());
        }
    }

    /**
     * True when the current event has a section of type "attendees"; false when no event is
     * current.
     */
    private boolean existsAttendeeSection() {
        AppEvent currentAppEvent = this.valrerenContext.getCurrentAppEvent();
        if (currentAppEvent != null)
            return this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("attendees", currentAppEvent.id) != null;
        return false;

    }

    /**
     * The positive button asks apiTaskFragment to register attendance for the current event; the
     * negative button only closes the dialog.
     */
    private void askForAttendee() {
        UITools.alertUser(this, getString(R.string.ask_attend_to_event), true,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        apiTaskFragment.eventAttend(valrerenContext.getCurrentAppEvent());
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Metodo usato per processare le notifiche e aprire il giusto contenuto in base alla
     * notifica ricevuta.
     */
    private void processNotifications(Intent intent) {
        // The notification is read from the intent extras; an empty one goes straight to the
        // extras removal at the end.
        Notification notification = Notification.getNotificationFromIntent(intent);
        if (!notification.isEmpty()) {
            AppEvent currentAppEvent = this.valrerenContext.getCurrentAppEvent();

            if (notification.eventId != null) { // Notifica legata a un evento
                // If this lookup finds nothing, the current event becomes null, because the result
                // is stored unconditionally just below.
                currentAppEvent = this.valrerenContext.getDatabaseManager().getAppEventRepository().findOneById(notification.eventId);
            }

            this.valrerenContext.setCurrentAppEvent(currentAppEvent);
            // Type 1 opens the message threads, type 2 opens a notifications list, and any other
            // type opens nothing.
            switch (notification.getItemType()) {
                case 1:
                    // The messages section id is added only when an event is current and has a
                    // messages section; the activity starts either way.
                    Intent i = new Intent(this, MessagesThreadListActivity.class);
                    if (currentAppEvent != null) {
                        Section sectionMessages = this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("messages", currentAppEvent.id);
                        if (sectionMessages != null)
                            i.putExtra("section_id", sectionMessages.id);
                    }
                    notification.populateIntent(i);
                    startActivity(i);
                    break;
                case 2:
                    // A notification tied to an event opens that event's notifications section,
                    // and nothing opens if the event has none. A missing or empty event id opens
                    // the global notifications section.
                    if (notification.eventId != null && !notification.eventId.equals("")) {
                        Intent i1 = new Intent(this, NotificationListActivity.class);
                        Section section = this.valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("notifications", notification.eventId);
                        if (section != null) {
                            i1.putExtra("section_id", section.id);
                            notification.populateIntent(i1);
                            startActivity(i1);
                        }
                    } else {
                        Intent i1 = new Intent(this, GlobalNotificationListActivity.class);
                        i1.putExtra("section_id", this.valrerenContext.getSectionManager().getGlobalNotificationsSection().id);
                        notification.populateIntent(i1);
                        startActivity(i1);
                    }
                    break;
                default:
                    break;
            }
        }
        // Runs for every intent, including empty notifications and those that opened nothing.
        Notification.removeExtras(intent);
    }

    /**
     * Builds the dashboard for the current event and does nothing when no event is current. Tile
     * sizes and borders are applied later by a one-shot layout listener.
     */
    private void renderDashBoardItems() {
        AppEvent currentAppEvent = this.valrerenContext.getCurrentAppEvent();
        final SectionManager dashboardSectionManager = this.valrerenContext.getSectionManager();

        if (currentAppEvent == null ) return;

        this.logoView = findViewById(R.id.logo);
        this.logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationDrawerFragment.toggleDrawer();
            }
        });

        this.tableLayout = findViewById(R.id.sections_list);
        this.tableLayout.setBackgroundColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));

        this.sponsorsListView = findViewById(R.id.sponsors_list);
        SponsorHomeListAdapter sponsorListAdapter = new SponsorHomeListAdapter(this);
        sponsorListAdapter.setItems(this.valrerenContext.getDatabaseManager().getSponsorRepository().getAllForHome(currentAppEvent.id, currentAppEvent.isShowSponsorsOrderedAtHome()));
        // An empty sponsor list hides the strip.
        if(sponsorListAdapter.getCount() == 0){
            this.sponsorsListView.setVisibility(View.GONE);
        }
        this.sponsorsListView.setAdapter(sponsorListAdapter);
        sponsorListAdapter.notifyDataSetChanged();
        String appLogo = currentAppEvent.appLogo;
        BitmapCacheTask logoCache = new BitmapCacheTask(this, this.logoView, appLogo, this.valrerenContext.getCurrentAppEvent().id);
        // A cached logo is not fetched again. Otherwise the task runs on AsyncTask's thread pool,
        // so image loads run in parallel instead of queueing on the serial executor.
        if (!logoCache.isCached())
            logoCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        // Render Dashbooard Items
        // get Section Menu List
        this.tableLayout.removeAllViews();
        // The old rows were removed just above, so repeated resumes don't stack duplicate tiles;
        // nbItems is the column count used for rows and sizing.
        int nbItems = getNbItems();
        List<Section> sections = this.valrerenContext.getSectionManager().getAllDashBoardSections();
        List<Section> dashboardSections = new ArrayList<Section>();
        for (final Section section : sections) {
            // Outside debug mode, sections with no activity for their type are dropped; debug mode
            // keeps them all.
            if (!this.valrerenContext.isDebugMode() && section.getActivityByType() == null) {
                continue;
            } else {
                dashboardSections.add(section);
            }
        }

        // Sorts by ascending position. Collections.sort is stable, so sections with equal
        // positions keep the order the manager returned.
        Collections.sort(dashboardSections, new Comparator<Section>() {
            @Override
            public int compare(Section section, Section section1) {
                if (section.position < section1.position)
                    return -1;
                else if (section.position > section1.position)
                    return 1;
                return 0;
            }
        });

        LinearLayout tableRowsLayout = null;
        int i = 0;
        int y = 0;
        for (final Section section : dashboardSections) {
            y++;
            // Sections with a negative position, and the "home" section, get no tile but still
            // advance y.
            if (section.position >= 0 && !section.type.equals("home")) {
                if (!this.valrerenContext.isDebugMode() && section.getActivityByType() == null) {
                    continue;
                }

                // A new row starts whenever the column counter is back at 0.
                if (i == 0) {
                    tableRowsLayout = new LinearLayout(this, null, R.attr.homeSectionRow);
                }

                View view = getLayoutInflater().inflate(R.layout.list_item_home, null);

                // Badges
                final TextView badge = view.findViewById(R.id.badge);
                // Each badge gets a new drawable built from the resource's constant state before
                // its color is set.
                GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.part_drawer_menu_item_bar_badge_background).getConstantState().newDrawable();
                drawable.setColor(Color.parseColor(ColorFaker.PartDrawermenuItemBarBadgeBackgroundColor()));
                badge.setBackgroundDrawable(drawable);

                // Arrangement
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        Tools.dpToPx(this, 100), 0.0f);
                // These width and height values are provisional; the layout listener below
                // replaces them with the computed tile size.
                view.setLayoutParams(params);

                // text
                final TextView title = view.findViewById(R.id.name);
                // One-word names get one line; longer names get up to two.
                if (Tools.getNumWords(section.name) == 1) {
                    title.setMaxLines(1);
                } else {
                    title.setMaxLines(2);
                }
                title.setText(section.name);
                title.setTextColor(Color.parseColor(ColorFaker.get_theme_icons_text_color()));

                // Icons
                final ImageView icon = view.findViewById(R.id.image);
                // Known icon keys map to bundled drawables. "icon_type_custom" loads the section's
                // iconUrl into a 56dp view, and any other key gets the default info icon.
                if (Section.iconResources.containsKey(section.icon)) {
                    icon.setImageResource(Section.iconResources.get(section.icon));
                } else if (section.icon.equals("icon_type_custom")) {
                    final BitmapCacheTask iconCache = new BitmapCacheTask(this, icon, section.iconUrl, this.valrerenContext.getCurrentAppEvent().id);
                    if (!iconCache.isCached())
                        iconCache.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                    layoutParams.height = Tools.dpToPx(this.valrerenContext.getContext(), 56);
                    layoutParams.width = Tools.dpToPx(this.valrerenContext.getContext(), 56);

                } else {
                    icon.setImageResource(R.drawable.ic_menu_item_dashboard_info);
                }

                // Sections that have an icon URL and are marked colored are always tinted.
                // Otherwise the MENU_ICON_COLORED config tints every icon except custom ones.
                if (section.hasIconUrl() && section.hasColored()) {
                    Tools.applyColor(icon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                } else if ((this.valrerenContext.getConfigBoolean("com.valreren.app.MENU_ICON_COLORED")) && !section.icon.equals("icon_type_custom")) {
                    Tools.applyColor(icon, Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
                }

                // Badges
                sectionsRunnable.put(section.type, new Runnable() {
                    @Override
                    public void run() {
                        // The pending count comes from the section manager; a count of zero or
                        // less hides the badge.
                        int nbItems = dashboardSectionManager.getNbItemsPending(section, currentAppEvent);
                        if (nbItems > 0) {
                            badge.setVisibility(View.VISIBLE);
                            badge.setText(String.valueOf(nbItems));
                        } else
                            badge.setVisibility(View.GONE);
                    }
                });
                // Runs once now to set the badge. updateBadges reruns it later, recomputing the
                // count for the same captured badge view and event.
                sectionsRunnable.get(section.type).run();

                // Click Event
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.this.valrerenContext.getSectionManager().startActivitySection(HomeActivity.this, section);
                    }
                });
                tableRowsLayout.addView(view);
                i++;
                // A row is added to the table when it holds nbItems views or when the outer loop
                // reaches the last sorted section. With nbItems 3 and 7 shown sections, the rows
                // hold 3, 3 and 1 items. The counter y counts every section, including skipped
                // ones, so a short final row left when the last sorted sections are skipped is
                // added after the loop.
                if (i == nbItems || y >= dashboardSections.size()) {
                    this.tableLayout.addView(tableRowsLayout);
                    i = 0;
                }
            }
        }
        if (i > 0) {
            this.tableLayout.addView(tableRowsLayout);
        }

        // Define Dash Design Border
        this.tableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                if(!isRenderDashBoard) {

                    // Tile width is the table width minus 20dp, split evenly. For a 1080px table
                    // at density 3, the 20dp is 60px, so each of three columns gets 1020 / 3 =
                    // 340px; integer division drops any remainder.
                    int contentSize = tableLayout.getWidth() - Tools.dpToPx(getApplicationContext(), 20);

                    int size = contentSize / nbItems;

                    // One color-filtered drawable per border type is shared by every tile that
                    // uses that type.
                    Drawable backgroundType1 = getResources().getDrawable(R.drawable.dashboard_background_type1);
                    backgroundType1.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);
                    Drawable backgroundType2 = getResources().getDrawable(R.drawable.dashboard_background_type2);
                    backgroundType2.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);
                    Drawable backgroundType3 = getResources().getDrawable(R.drawable.dashboard_background_type3);
                    backgroundType3.setColorFilter(Color.parseColor(ColorFaker.get_theme_icon_separator_color()), PorterDuff.Mode.MULTIPLY);

                    // Only children that are LinearLayouts are treated as rows.
                    int numRows = tableLayout.getChildCount();

                    // Size each item and set its border and pressed background
                    for (int row = 0; row < numRows; row++) {

                        View rows = tableLayout.getChildAt(row);
                        if (rows instanceof LinearLayout) {

                            // The inner index restarts at 0 for each row, which matches what
                            // isOnBorderRight expects.
                            for (int i = 0; i < ((LinearLayout) rows).getChildCount(); i++) {
                                View inner = ((LinearLayout) rows).getChildAt(i);
                                View border = inner.findViewById(R.id.itemContainerBorder);

                                ViewGroup.LayoutParams params = inner.getLayoutParams();
                                int dimension = (int) getResources().getDimension(R.dimen.home_dashboard_icon_height);

                                // Height is the larger of the icon-height dimension and the tile
                                // width, so tiles are never shorter than they are wide.
                                if(dimension > size) {
                                    params.height = dimension;
                                } else {
                                    params.height = size;
                                }
                                params.width = size;

                                // Borders depend on position. Items in the last row use type 3,
                                // except the right-most, which keeps its inflated border. Right-edge
                                // items in other rows use type 2, and all other items use type 1.
                                if (isLastRow(row, numRows)) {
                                    if (!isOnBorderRight(i, nbItems)) {
                                        border.setBackgroundDrawable(backgroundType3);
                                    }
                                } else if (isOnBorderRight(i, nbItems)) {
                                    border.setBackgroundDrawable(backgroundType2);
                                } else {
                                    border.setBackgroundDrawable(backgroundType1);
                                }
                                // The pressed state is added first because StateListDrawable uses
                                // the first matching entry, and the empty state set matches every
                                // state.
                                StateListDrawable selector = new StateListDrawable();
                                GradientDrawable shapeDrawableNotPressed = new GradientDrawable();
                                shapeDrawableNotPressed.setColor(Color.parseColor(ColorFaker.get_theme_icons_background_color()));
                                GradientDrawable shapeDrawablePressed = new GradientDrawable();
                                shapeDrawablePressed.setColor(Color.parseColor("#40d9d9d9"));
                                selector.addState(new int[]{android.R.attr.state_pressed}, shapeDrawablePressed);
                                selector.addState(new int[]{}, shapeDrawableNotPressed);
                                inner.setBackground(selector);
                                inner.setLayoutParams(params);
                            }
                        }
                    }
                }

                // This is set even when nothing was sized, so later layout passes for this resume
                // never redo the work, and the listener is removed so resumes don't pile them up.
                isRenderDashBoard = true;
                tableLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Reruns every stored badge runnable, so each tile still in the map recomputes its pending
     * count.
     */
    private void updateBadges() {
        for (Map.Entry<String, Runnable> next : sectionsRunnable.entrySet()) {
            next.getValue().run();
        }
    }

    private boolean userIsLogged() {
        return this.valrerenContext.getUserManager().getUser().getLogged();
    }

    private class HomeActivityListener {

        @Subscribe
        public void onLoadMessagesThreadEvent(LoadMessagesThreadEvent event) {
            // Badges refresh only when there are unread messages; an event without them leaves the
            // current badges as they are.
            if (event.hasNotReadMessages()) {
                updateBadges();
            }
        }

        @Subscribe
        public void onNewCommentsEvent(NewCommentsEvent event) {
            // An event with zero new comments leaves the badges untouched.
            if (event.getNbComments() > 0) {
                updateBadges();
            }
        }

        @Subscribe
        public void onSynCheckEvent(SynCheckEvent event) {
            // Ends the spinner started by onRefresh, whatever the check found.
            HomeActivity.this.swipeRefreshLayout.setRefreshing(false);
        }

        @Subscribe
        public void onSynCheckNotificationEvent(SynCheckNotificationEvent event) {
            // Badges refresh only when at least one notification is reported.
            if (event.getNbNotifications() > 0)
                updateBadges();
        }

    }

}
