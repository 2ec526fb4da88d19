/*
 * Robolectric tests for the demo app's event home screen. They cover the dashboard table of
 * section cells, taps on cells, pull-to-refresh, push-notification extras, and the dialogs and
 * drawer tip a logged-in user meets. Static helpers read the table by row and column, so
 * assertions can compare cell names, badge text and layout. Each test changes demoAppData() before
 * or after installDemoApp() to shape what the app downloads or refreshes. It then treats settle()
 * as giving the next started intent, or null when nothing was started, and opens that intent with
 * start() when needed.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.ui.widget.CustomSwipeToRefresh;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J3: the event home of the installed demo app, against the stand-in server. */
public class HomeActivityTest extends AppTest {

    /**
     * Extra keys of a push intent: TYPE carries an int item type (these tests use 1, 2 and 3) and
     * EVENT an event id, which may be left out.
     */
    private static final String TYPE = "com.valreren.app.service.Notification.ITEM_TYPE";
    private static final String EVENT = "com.valreren.app.service.Notification.EVENT_ID";

    /** Names of the dashboard cells, row by row. */
    private static List<List<String>> cells(Activity home) {
        // One inner list per table row, filled from each cell's R.id.name text, so the result's
        // toString compares as nested brackets.
        List<List<String>> rows = new ArrayList<>();
        ViewGroup table = home.findViewById(R.id.sections_list);
        for (int r = 0; r < table.getChildCount(); r++) {
            rows.add(new ArrayList<>());
            // The column count is taken per row, because rows can be shorter; with seven visible
            // sections the last row holds one cell.
            for (int c = 0; c < ((ViewGroup) table.getChildAt(r)).getChildCount(); c++)
                rows.get(r).add(((TextView) cell(home, r, c).findViewById(R.id.name)).getText().toString());
        }
        return rows;
    }

    /**
     * Row first, then column, both zero-based. An index past the end makes getChildAt return null,
     * and the caller's findViewById then throws.
     */
    private static View cell(Activity home, int row, int column) {
        return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sections_list)).getChildAt(row)).getChildAt(column);
    }

    private static String badge(View cell) {
        TextView badge = cell.findViewById(R.id.badge);
        // Null stands for a hidden badge, so assertNull(badge(...)) checks that no count is shown;
        // a visible badge compares as text such as "3".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /**
     * Returns the live first event of the demo data rather than a copy, since Gson hands back its
     * own objects. Adding to it changes what the next install or refresh receives.
     */
    private JsonObject event() throws Exception {
        return demoAppData().getAsJsonArray("events").get(0).getAsJsonObject();
    }

    /**
     * Gson's JsonParser parses leniently, which is what lets the tests write unquoted keys and
     * single-quoted strings.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    /**
     * The spinner is switched on before onRefresh so the test can see it running and then see the
     * refresh itself switch it off.
     */
    private static void refresh(Activity home) {
        ((CustomSwipeToRefresh) home.findViewById(R.id.swipe_container)).setRefreshing(true);
        ((HomeActivity) home).onRefresh();
    }

    @Test
    public void dashboardShowsTheEventsSectionsAndATapOpensOne() throws Exception {
        Activity home = installDemoApp();

        // Expected grid: six demo sections, three to a row; row 0 column 1 is News and row 1
        // column 0 is My meetings.
        assertEquals("[[Exhibitors, News, Comment wall], [My meetings, All news, Messages]]", cells(home).toString());
        View news = cell(home, 0, 1);
        // News shows a count of 3 unread items, while Exhibitors shows no badge at all.
        assertEquals("3", badge(news));
        assertNull(badge(cell(home, 0, 0)));
        assertNotNull(((ImageView) news.findViewById(R.id.image)).getDrawable().getColorFilter());
        assertNotNull(((ImageView) home.findViewById(R.id.logo)).getDrawable());
        // Every cell is sized to its column and given the pressed background, the last one too.
        View last = cell(home, 1, 2);
        assertTrue(cell(home, 0, 0).getLayoutParams().width > 0);
        // All cells share one positive width, including the last cell of the last row.
        assertEquals(cell(home, 0, 0).getLayoutParams().width, last.getLayoutParams().width);
        assertTrue(last.getBackground() instanceof StateListDrawable);

        news.performClick();
        // The tap starts the news list for section id s-news, and home stays open underneath it.
        Intent open = settle();
        assertEquals(NotificationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s-news", open.getStringExtra("section_id"));
        assertFalse(home.isFinishing());
    }

    @Test
    public void aLoggedOutTapOnAPrivateSectionOpensTheLoginInstead() throws Exception {
        Activity home = installDemoApp();

        // Row 1 column 0 is My meetings. With nobody logged in, the tap leads to the login screen,
        // titled with R.string.login.
        cell(home, 1, 0).performClick();
        Activity login = start(settle());
        assertSame(LoginActivity.class, login.getClass());
        assertEquals(app.getString(R.string.login), login.getTitle());
        assertFalse(home.isFinishing());
    }

    @Test
    public void dashboardSortsByPositionAndLeavesOutHomeNegativeAndScreenlessSections() throws Exception {
        // The new sections test each filter rule. Stands (position 3) is kept; Old (negative
        // position), Surveys and Start (type home) are dropped. Seven cells remain, giving rows of
        // 3, 3 and 1.
        JsonArray sections = event().getAsJsonArray("sections");
        sections.add(json("{id:'s-st',name:'Stands',type:'exhibitor',icon:'icon_type_exhibitor',position:3}"));
        sections.add(json("{id:'s-old',name:'Old',type:'exhibitor',icon:'icon_type_exhibitor',position:-1}"));
        sections.add(json("{id:'s-sv',name:'Surveys',type:'surveys',icon:'icon_type_home',position:1}"));
        sections.add(json("{id:'s-hm',name:'Start',type:'home',icon:'icon_type_home',position:99}"));
        // An empty sponsors array hides the sponsors list entirely.
        event().add("sponsors", new JsonArray());
        Activity home = installDemoApp();

        assertEquals("[[Exhibitors, News, Comment wall], [Stands, My meetings, All news], [Messages]]", cells(home).toString());
        assertEquals(View.GONE, home.findViewById(R.id.sponsors_list).getVisibility());
    }

    @Test
    public void pullToRefreshStopsTheSpinnerCountsNewCommentsAndOffersTheUpdate() throws Exception {
        Activity home = installDemoApp();
        refresh(home);
        CustomSwipeToRefresh swipe = home.findViewById(R.id.swipe_container);
        // Right after onRefresh the spinner is still on; it only stops once settle() has run the
        // pending work, and no activity is started.
        assertTrue(swipe.isRefreshing());
        assertNull(settle());
        assertFalse(swipe.isRefreshing());

        // Meanwhile another attendee comments on the wall and the organiser renames the event.
        event().getAsJsonArray("comments").add(json("{id:'c-9',createdAt:1778064000000,author_id:'att-2',body:'Hi'}"));
        event().getAsJsonObject("event").addProperty("name", "Valreren Expo 2026 (moved)");
        refresh(home);
        assertNull(settle());
        assertFalse(swipe.isRefreshing());
        // The new wall comment shows as a badge of 1 on Comment wall (row 0, column 2) after the
        // second refresh.
        assertEquals("1", badge(cell(home, 0, 2)));

        // Reopening home after the refresh has picked up the renamed event brings up the
        // update-available dialog.
        start(new Intent(app, HomeActivity.class));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.update_available), shadowOf(update).getMessage().toString());
    }

    @Test
    public void pushExtrasOpenTheirListOnceAndAreStripped() throws Exception {
        installDemoApp();
        Intent push = new Intent(app, HomeActivity.class).putExtra(TYPE, 1).putExtra(EVENT, "ev-2026");
        // Push type 1 for the stored event opens the message threads for section s-msg.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, push).setup();
        Intent open = settle();
        assertEquals(MessagesThreadListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s-msg", open.getStringExtra("section_id"));
        // After recreate, settle() gives null: the push extras were removed once handled, so the
        // same list is not opened a second time.
        home.recreate();
        assertNull(settle());

        push = new Intent(app, HomeActivity.class).putExtra(TYPE, 2);
        // Type 2 with the event id opens the news list for s-news. The same type without an event
        // id opens the global notification list, and the current event stays ev-2026.
        home.newIntent(new Intent(push).putExtra(EVENT, "ev-2026"));
        open = settle();
        assertEquals(NotificationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s-news", open.getStringExtra("section_id"));
        home.newIntent(push);
        open = settle();
        assertEquals(GlobalNotificationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ev-2026", ValrerenContext.getInstance().getCurrentAppEvent().id);

        // An event with no messages section stored opens its threads all the same.
        ValrerenContext.getInstance().getDatabaseManager().getHelper().getWritableDatabase().delete("section", "_id = 's-msg'", null);
        home.newIntent(new Intent(app, HomeActivity.class).putExtra(TYPE, 1).putExtra(EVENT, "ev-2026"));
        open = settle();
        assertEquals(MessagesThreadListActivity.class.getName(), open.getComponent().getClassName());
        assertNull(open.getStringExtra("section_id"));
    }

    @Test
    public void pullToRefreshWithNoCurrentEventOnlyStopsTheSpinner() throws Exception {
        // Installs the multi-event app through its code before pushing for an unknown event.
        Activity detail = start(enterCode("FAIRS2026"));
        detail.findViewById(R.id.action).performClick();
        follow(settle());
        // A push for an event that isn't stored leaves the multi-event app with no current event.
        Activity home = start(new Intent(app, HomeActivity.class).putExtra(TYPE, 3).putExtra(EVENT, "ev-none"));
        // With no current event, a refresh has nothing to sync and only has to stop the spinner.
        assertNull(ValrerenContext.getInstance().getCurrentAppEvent());
        refresh(home);
        assertNull(settle());
        assertFalse(((CustomSwipeToRefresh) home.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void loggedInUserIsAskedToAttendOnceGetsLoggedOutReadsSentAndTheTipOnce() throws Exception {
        // Turning this config flag off is what makes the app ask a logged-in user to attend the
        // event.
        demoAppData().getAsJsonObject("config").addProperty("usersAttendToEventWhenRegistering", false);
        Activity home = installDemoApp();
        DatabaseManager db = ValrerenContext.getInstance().getDatabaseManager();
        // Opening n-3 while logged out stores one notification status row.
        start(new Intent(app, NotificationDetailActivity.class).putExtra("id", "n-3"));
        assertEquals(1, db.getNotificationStatusRepository().findAll().size());

        home.findViewById(R.id.loginButton).performClick();
        Activity login = start(settle());
        logInAsAna(login);
        home = start(new Intent(app, HomeActivity.class));
        settle();
        // After login, the status rows are cleared and n-3 itself is marked read.
        assertTrue(db.getNotificationStatusRepository().findAll().isEmpty());
        assertTrue(db.getNotificationRepository().findOneById("n-3").isRead);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.ask_attend_to_event), ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(home.getString(R.string.attendee_registered_event_success), ShadowToast.getTextOfLatestToast());
        // Reopening home must not raise a new dialog, so the latest dialog is still the one
        // already answered.
        start(new Intent(app, HomeActivity.class));
        assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());

        // The edit-account tip shows on the first opening of the drawer only.
        View tip = home.findViewById(R.id.tip_edit_account);
        // Expected tip visibility on each of three logo taps that slide the drawer open: shown the
        // first time, then hidden.
        for (int visible : new int[]{View.VISIBLE, View.INVISIBLE, View.INVISIBLE}) {
            home.findViewById(R.id.logo).performClick();
            slideDrawer(home);
            assertEquals(visible, tip.getVisibility());
        }
    }
}
