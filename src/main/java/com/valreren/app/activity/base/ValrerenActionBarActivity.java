package com.valreren.app.activity.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.model.Section;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the app's screens with an action bar. It holds the shared context and a headless
 * ApiTaskFragment whose results come back to onTaskFinished, resolves the screen's section from the
 * "section_id" extra (its name becomes the title), tells ValrerenApplication when a screen is on
 * top, and hands an expired session (NotAuthorizedException or RetrieveAccessTokenException on the
 * bus) to Tools.sessionExpired. The home button goes back unless a drawer is active. It also has
 * the small list, form and fragment helpers the screens share.
 */
public abstract class ValrerenActionBarActivity extends AppCompatActivity implements ApiTaskFragmentListener {

    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    protected ApiTaskFragment apiTaskFragment;

    private final SessionListener sessionListener = new SessionListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);
        if (apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
        Section section = getSection();
        if (section != null)
            setTitle(section.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ValrerenApplication.activityResumed();
        register(sessionListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ValrerenApplication.activityPaused();
        unregister(sessionListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With an active drawer the home button belongs to the drawer fragment's toggle.
        if (item.getItemId() == android.R.id.home && !isActiveDrawer()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Screens without a drawer have none to activate.
     */
    public boolean isActiveDrawer() {
        return false;
    }

    /**
     * The section named by the "section_id" extra: one of the current event's sections or one of
     * the sections the SectionManager makes in code. Null without the extra or for an unknown id.
     */
    public Section getSection() {
        String sectionId = getIntent().getStringExtra("section_id");
        if (sectionId == null)
            return null;
        SectionManager sectionManager = valrerenContext.getSectionManager();
        List<Section> sections = new ArrayList<>(sectionManager.getAllSections());
        Collections.addAll(sections, sectionManager.getGlobalNotificationsSection(), sectionManager.getPrivateMessagesSection(),
                sectionManager.getMyEventsSection(), sectionManager.getAllEventsSection(), sectionManager.getLoginSection(),
                sectionManager.getRegisterSection(), sectionManager.getMyAccountSection());
        for (Section section : sections) {
            if (sectionId.equals(section.id))
                return section;
        }
        return null;
    }

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    /**
     * Screens handle their own task ids; here a failed task is only reported.
     */
    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (e != null)
            Toast.makeText(this, e.getMessage() != null ? e.getMessage() : getString(R.string.scr_task_failed), Toast.LENGTH_LONG).show();
    }

    protected void register(Object listener) {
        ValrerenApplication.bus.register(listener);
    }

    protected void unregister(Object listener) {
        ValrerenApplication.bus.unregister(listener);
    }

    /**
     * Puts the fragment, with these arguments, into fragment_container unless the container
     * already holds the restored one.
     */
    protected void showFragment(Fragment fragment, Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            fragment.setArguments(args);
            fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Fills the list of layout activity_list with two-line rows (title and subtitle from rowText,
     * subtitle may be null); taps go to onItemClick, where parent.getItemAtPosition gives the item.
     */
    protected BaseListAdapter showList(List<?> items, RowText rowText, AdapterView.OnItemClickListener onItemClick) {
        BaseListAdapter adapter = new BaseListAdapter(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
                String[] texts = rowText.of(getItem(position));
                ((TextView) row.findViewById(android.R.id.text1)).setText(texts[0]);
                ((TextView) row.findViewById(android.R.id.text2)).setText(texts[1]);
                return row;
            }
        };
        adapter.setItems(items);
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(onItemClick);
        return adapter;
    }

    /**
     * Title and subtitle of a list item, for showList.
     */
    protected interface RowText {
        String[] of(Object item);
    }

    /**
     * Makes a view of the shared form layout (where everything starts hidden) visible and returns it.
     */
    protected <T extends View> T shown(int id) {
        T view = findViewById(id);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * True when every field has text; each empty one gets the "required" error.
     */
    protected boolean filled(EditText... fields) {
        boolean filled = true;
        for (EditText field : fields) {
            if (field.length() == 0) {
                field.setError(getString(R.string.scr_required));
                filled = false;
            }
        }
        return filled;
    }

    /**
     * True when both password fields hold the same text; otherwise the repeat field gets an error.
     */
    protected boolean samePasswords(EditText password, EditText repeat) {
        if (password.getText().toString().equals(repeat.getText().toString()))
            return true;
        repeat.setError(getString(R.string.scr_passwords_differ));
        return false;
    }

    private class SessionListener {

        @Subscribe
        public void onNotAuthorized(NotAuthorizedException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }

        @Subscribe
        public void onSessionExpired(RetrieveAccessTokenException e) {
            Tools.sessionExpired(valrerenContext, ValrerenActionBarActivity.this);
        }
    }
}
