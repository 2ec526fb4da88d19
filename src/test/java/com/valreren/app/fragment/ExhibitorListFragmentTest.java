/*
 * Checks the exhibitor list section: opening it from the home dashboard, showing stored rows
 * offline and replacing them with the server's list online, and narrowing the list by search text
 * and tag filters. openSection taps the dashboard cell and settles twice, first for the screen's
 * intent and then for its fetch. names flattens the list into a pipe-joined string, which the
 * tests compare against ALL, the three exhibitors of the demo data in list order.
 */
package com.valreren.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Tag2Exhibitor;

import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;

public class ExhibitorListFragmentTest extends AppTest {

    /**
     * Each name is followed by a pipe, so an empty list gives the empty string and further names
     * can be appended, as in ALL + "Zephyr Stands|".
     */
    private static final String ALL = "Arena Robotics|Green Harbour Foods|Lumen Print|";

    /** Taps the home dashboard's Exhibitors cell and returns the settled screen it opens. */
    private Activity openSection(Activity home) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText finds the label view, which has no click listener of its own. The loop
        // below climbs to the nearest clickable ancestor, so it needs some ancestor to be
        // clickable.
        home.findViewById(R.id.sections_list).findViewsWithText(found, "Exhibitors", View.FIND_VIEWS_WITH_TEXT);
        View cell = found.get(0);
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // The first settle gives the intent the cell fired; the second lets the opened list finish
        // loading.
        Activity list = start(settle());
        settle();
        return list;
    }

    private static String names(Activity list) {
        // Reads the adapter's items rather than child views, so rows scrolled out of view are
        // counted too.
        ListView rows = list.findViewById(android.R.id.list);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            names.append(((Exhibitor) rows.getItemAtPosition(i)).name).append('|');
        }
        return names.toString();
    }

    @Test
    public void sectionTapListsTheStandInExhibitorsAndATapOpensOne() throws Exception {
        Activity list = openSection(installDemoApp());
        assertEquals(ALL, names(list));

        ((ListView) list.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        Intent next = settle();
        assertEquals(ExhibitorDetailActivity.class.getName(), next.getComponent().getClassName());
        // The tap passes the section id on, so the detail screen knows which section it belongs
        // to.
        assertEquals("s-exh", next.getStringExtra("section_id"));
        Activity detail = start(next);
        settle();
        assertEquals("Green Harbour Foods", detail.getTitle());
        assertEquals("Food", ExhibitorDetailFragmentTest.rowTitles(detail, R.id.widget_tags).get(0));
    }

    /** An exhibitor stored in the event with a link to the Food tag. */
    private static void storeTagged(DatabaseHelper helper, String id, String name, String appEventId) throws Exception {
        // Both rows go straight through the DAOs, so they exist only on the device, and every link
        // points at tag-food.
        Exhibitor exhibitor = new Exhibitor();
        exhibitor.id = id;
        exhibitor.name = name;
        exhibitor.appEventId = appEventId;
        helper.getDao(Exhibitor.class).create(exhibitor);
        Tag2Exhibitor link = new Tag2Exhibitor();
        link.setTagId("tag-food");
        link.setItemId(id);
        link.setAppEventId(appEventId);
        helper.getDao(Tag2Exhibitor.class).create(link);
    }

    @Test
    public void localRowsShowOfflineAndTheServerListReplacesThemAndTheirTags() throws Exception {
        Activity home = installDemoApp();
        DatabaseHelper helper = ValrerenContext.getInstance().getDatabaseManager().getHelper();
        // ex-gone belongs to the open event but is absent from the server's list.
        storeTagged(helper, "ex-gone", "Zephyr Stands", "ev-2026");
        // Another event's exhibitor, stored when that event was open, stays.
        storeTagged(helper, "ex-other", "Spring Stands", "ev-spring");

        // The online NetworkInfo is kept so it can be restored later; clearing the active network
        // is what puts the screen offline.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // Offline, the stored rows are listed. ex-gone appears, but ex-other from another event
        // does not, so only the current event's rows are shown.
        assertEquals(ALL + "Zephyr Stands|", names(openSection(home)));

        network.setActiveNetworkInfo(online);
        // Online, the server's list replaces the open event's stored rows.
        assertEquals(ALL, names(openSection(home)));
        // ex-gone's tag link is removed along with it, while ex-other and its link stay. The five
        // links left are ex-other's one and four others.
        assertEquals(0, helper.getDao(Tag2Exhibitor.class).queryForEq("exhibitor_id", "ex-gone").size());
        assertEquals(1, helper.getDao(Tag2Exhibitor.class).queryForEq("exhibitor_id", "ex-other").size());
        assertEquals(5, helper.getDao(Tag2Exhibitor.class).countOf());
        assertEquals(1, helper.getDao(Exhibitor.class).queryForEq("_id", "ex-other").size());
    }

    @Test
    public void searchIsTransliteratedAndTagFiltersNarrowIt() throws Exception {
        Activity list = openSection(installDemoApp());
        EditText search = list.findViewById(R.id.search);

        // Matching ignores case.
        search.setText("ROBOT");
        assertEquals("Arena Robotics|", names(list));
        // An accented letter matches its plain form.
        search.setText("Róbotics");
        assertEquals("Arena Robotics|", names(list));
        // This term matches no exhibitor name but still finds one row, so search looks at more
        // than the name.
        search.setText("torshavn");
        assertEquals("Lumen Print|", names(list));
        search.setText("Quantum");
        assertEquals("", names(list));
        // With no match, the empty view is shown.
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
        // Whitespace-only text counts as no search and brings back the full list.
        search.setText("  ");
        assertEquals(ALL, names(list));

        ExhibitorListFragment fragment = (ExhibitorListFragment) ((FragmentActivity) list)
                .getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The tag filter is set on the fragment directly and only takes effect after updateList.
        fragment.initTagFilter("tag-green");
        fragment.updateList();
        assertEquals("Green Harbour Foods|Lumen Print|", names(list));
        // Search text then narrows the list within the tag filter.
        search.setText("print");
        assertEquals("Lumen Print|", names(list));
        search.setText("");
        // A second tag replaces the first filter rather than adding to it.
        fragment.initTagFilter("tag-tech");
        fragment.updateList();
        assertEquals("Arena Robotics|", names(list));
    }
}
