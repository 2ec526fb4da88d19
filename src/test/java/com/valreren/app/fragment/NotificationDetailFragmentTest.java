/*
 * Checks the notification list screens and NotificationDetailFragment. When logged in, opening a
 * notification marks it read on the server; when logged out, it is marked in one local status row.
 * Badges and list rows then follow that mark, and the tests also cover linked exhibitors, voting
 * tracks and an id that no longer exists. The private helpers read the view tree by text: find
 * does a depth-first search for a TextView with exactly that text, tap climbs to the nearest
 * clickable ancestor and settles to return the screen started, and badge climbs to the nearest
 * ancestor that holds a badge view.
 */
package com.valreren.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.GlobalNotificationListActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.NotificationDetailActivity;
import com.valreren.app.activity.VotingTrackActivity;
import com.valreren.app.activity.base.WebActivity;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.repository.NotificationStatusRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * J7: the notification lists and NotificationDetailFragment, with its read marks.
 */
public class NotificationDetailFragmentTest extends AppTest {

    @Test
    public void loggedInOpeningAnExhibitorNotificationMarksItReadOnTheServer() throws Exception {
        Activity home = installDemoApp();
        Activity login = start(new Intent(app, LoginActivity.class));
        logInAsAna(login);

        // The dashboard's News cell is found by its label inside the scroll view.
        Intent news = tap(home.findViewById(R.id.scrollView), "News");
        Activity list = start(news);
        // Unread rows carry a marker prefix, and all three are unread at this point.
        assertEquals(Arrays.asList("\u25CF Vote for the keynote", "\u25CF Meet Arena Robotics", "\u25CF Doors open at 9:00"), rows(list));
        ListView listView = list.findViewById(R.id.list);
        // Position 1 is the exhibitor notification.
        listView.performItemClick(null, 1, 0);
        Activity detail = start(settle());

        assertEquals("Meet Arena Robotics", text(detail.findViewById(R.id.headerPart), R.id.title));
        // The subtitle is the notification's timestamp formatted with a US month-name pattern, so
        // the expected text is built the same way rather than written out.
        assertEquals(new SimpleDateFormat("MMMM dd, y kk:mm", Locale.US).format(new Date(1778054400000L)),
                text(detail.findViewById(R.id.headerPart), R.id.subtitle));
        assertEquals("Live robot demos at stand A12 all day.", text(detail.findViewById(R.id.descriptionContainer), R.id.text));
        // The read mark reaches the server asynchronously, so settle lets it finish before the
        // stored flag is checked.
        settle();
        assertTrue(db().getNotificationRepository().findOneById("n-1").isRead);
        // Once the list is reopened, the read row has lost its marker.
        assertEquals("Meet Arena Robotics", rows(start(news)).get(1));

        // The exhibitor widget's link carries both the exhibitor id and its section id.
        Intent exhibitor = tap(detail.findViewById(R.id.widget_exhibitors), "Arena Robotics");
        assertEquals(ExhibitorDetailActivity.class.getName(), exhibitor.getComponent().getClassName());
        assertEquals("ex-1", exhibitor.getStringExtra("id"));
        assertEquals("s-exh", exhibitor.getStringExtra("section_id"));
    }

    @Test
    public void loggedOutReadMarkIsOneStatusRowCreatedThenUpdatedAndBadgesFollow() throws Exception {
        installDemoApp();
        Intent doors = new Intent(app, NotificationDetailActivity.class).putExtra("id", "n-3");
        // Logged out, opening the notification sets a NotificationStatus row to read, while the
        // notification's own isRead stays false.
        start(doors);
        NotificationStatusRepository statuses = db().getNotificationStatusRepository();
        assertTrue(statuses.findOneByNotificationId("n-3").read);
        assertFalse(db().getNotificationRepository().findOneById("n-3").isRead);

        // The mark is cleared and the screen reopened. The same row is updated rather than a
        // second one added, so exactly one status row exists.
        NotificationStatus status = statuses.findOneByNotificationId("n-3");
        status.read = false;
        statuses.update(status);
        start(doors);
        assertTrue(statuses.findOneByNotificationId("n-3").read);
        assertEquals(1, statuses.findAll().size());

        Activity home = start(new Intent(app, HomeActivity.class));
        // Badges count unread notifications through the status rows: one of the three is read,
        // which leaves 2 on both the dashboard and the drawer.
        assertEquals("2", badge(home.findViewById(R.id.scrollView), "News"));
        assertEquals("2", badge(home.findViewById(R.id.navigation_drawer), "All news"));
        Activity global = start(new Intent(app, GlobalNotificationListActivity.class).putExtra("section_id", "s-global"));
        // The global list still shows the read notification, third in order.
        assertEquals("Doors open at 9:00", rows(global).get(2));
    }

    @Test
    public void votingTrackFallsBackToItsAgendaItemAndOpensWithoutTheDrawer() throws Exception {
        installDemoApp();
        Activity detail = start(new Intent(app, NotificationDetailActivity.class).putExtra("id", "n-2"));

        // The voting track row opens VotingTrackActivity, with the page url passed as
        // WebActivity.EXTRA_URL.
        Intent vote = tap(detail.findViewById(R.id.voting_track_items), "Keynote vote");
        assertEquals(VotingTrackActivity.class.getName(), vote.getComponent().getClassName());
        String url = vote.getStringExtra(WebActivity.EXTRA_URL);
        assertEquals("http://localhost:8089/files/vote.html", url);
        VotingTrackActivity page = (VotingTrackActivity) start(vote);
        // The vote page opens without the navigation drawer and loads that same url in its
        // WebView.
        assertFalse(page.isActiveDrawer());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void anIdThatNoLongerExistsClosesTheScreen() throws Exception {
        installDemoApp();
        // As on a device, where a finished activity is not resumed.
        ActivityController<NotificationDetailActivity> detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                new Intent(app, NotificationDetailActivity.class).putExtra("id", "n-gone")).create().start();
        // Only create and start have run, so this shows that a missing id calls finish before the
        // screen is resumed.
        assertTrue(detail.get().isFinishing());
        // Stopping and destroying takes the finished activity through the rest of its lifecycle.
        detail.stop().destroy();
    }

    private static DatabaseManager db() {
        return ValrerenContext.getInstance().getDatabaseManager();
    }

    /** Taps the tappable view that holds the text, inside root; returns the screen it starts. */
    private Intent tap(View root, String text) throws InterruptedException {
        View view = find(root, text);
        // Climbs to the first ancestor that handles clicks, so one must exist.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        return settle();
    }

    /** The badge of the dashboard cell or drawer row named name, inside root ("" when hidden). */
    private static String badge(View root, String name) {
        View view = find(root, name);
        // Climbs until an ancestor contains a badge view, so the named cell or row must have one.
        while (view.findViewById(R.id.badge) == null)
            view = (View) view.getParent();
        TextView badge = view.findViewById(R.id.badge);
        // A hidden badge reads as the empty string, so callers can compare against "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private static View find(View view, String text) {
        // contentEquals compares the text whatever CharSequence type the view holds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        // Searches depth first through ViewGroups; the first match in child order wins, and null
        // is returned when there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The titles of a list screen's rows. */
    private static List<String> rows(Activity list) {
        ListView listView = list.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so rows beyond the visible area are not included.
        for (int i = 0; i < listView.getChildCount(); i++)
            rows.add(text(listView.getChildAt(i), android.R.id.text1));
        return rows;
    }
}
