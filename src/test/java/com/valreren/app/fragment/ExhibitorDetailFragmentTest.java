/*
 * Checks the exhibitor detail screen. It shows the stored row, asks the server for a fresh copy,
 * and stores and redraws that copy only when it differs. It also wires the contact links, the
 * photo, the map rows and the logged-in user's note. The open helper starts the screen and then
 * settles, so the server reply has arrived before any assertion runs. rowTitles reads the rows a
 * detail widget lays out, and ExhibitorListFragmentTest reuses it.
 */
package com.valreren.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.activity.ExhibitorDetailActivity;
import com.valreren.app.activity.NoteActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Note;
import com.valreren.app.repository.ExhibitorRepository;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorDetailFragmentTest extends AppTest {

    /**
     * Settling after start lets the detail screen's server fetch come back and any redraw finish
     * before the caller looks at the screen.
     */
    private Activity open(String id) throws Exception {
        Activity detail = start(new Intent(app, ExhibitorDetailActivity.class).putExtra("id", id));
        settle();
        return detail;
    }

    /** Titles of the rows of a detail widget (maps, tags). */
    static List<String> rowTitles(Activity detail, int widget) {
        // Each widget lays its rows out in a widget_items child. Titles are read from each row's
        // title view in layout order, and the list is empty when the widget has no rows.
        ViewGroup rows = detail.findViewById(widget).findViewById(R.id.widget_items);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void serverCopyIsStoredAndRedrawnOnlyWhenItDiffers() throws Exception {
        installDemoApp();
        ExhibitorRepository exhibitors = ValrerenContext.getInstance().getDatabaseManager().getExhibitorRepository();
        Exhibitor changed = exhibitors.findOneById("ex-2");
        // ex-2 is stored under a name unlike the server's, so the server copy must replace it and
        // redraw the screen.
        changed.name = "Old Harbour";
        exhibitors.update(changed);
        Exhibitor same = exhibitors.findOneById("ex-1");
        // ex-1 differs from the server only in the derived _search field, and the check after
        // opening it shows this alone does not cause the server copy to be stored.
        same._search = "kept";
        exhibitors.update(same);

        Activity detail = open("ex-2");
        assertEquals("Green Harbour Foods", detail.getTitle());
        assertEquals("Green Harbour Foods", ((TextView) detail.findViewById(R.id.headerPart).findViewById(R.id.title)).getText());
        Exhibitor stored = exhibitors.findOneById("ex-2");
        assertEquals("Green Harbour Foods", stored.name);
        // _search is rebuilt from the new name, so it starts with it; the message shows the actual
        // value when the check fails.
        assertTrue(stored._search, stored._search.startsWith("Green Harbour Foods"));
        // The stored copy is tied to the current event.
        assertEquals("ev-2026", stored.appEventId);
        assertEquals("[Food, Sustainability]", rowTitles(detail, R.id.widget_tags).toString());

        open("ex-1");
        assertEquals("kept", exhibitors.findOneById("ex-1")._search);

        // Left before the server's copy comes back (the app's queue held till then), the screen
        // isn't drawn but the copy is stored.
        exhibitors.update(changed);
        // Stopping the shared Volley queue holds the detail request, so the screen can be
        // destroyed before any reply arrives. Restarting the queue then delivers the reply with no
        // screen left.
        RequestQueue queue = RequestManager.getInstance(app).getRequestQueue();
        queue.stop();
        Robolectric.buildActivity(ExhibitorDetailActivity.class, new Intent(app, ExhibitorDetailActivity.class).putExtra("id", "ex-2"))
                .setup().pause().stop().destroy();
        queue.start();
        settle();
        assertEquals("Green Harbour Foods", exhibitors.findOneById("ex-2").name);
    }

    @Test
    public void linksOpenMailWebAndPhotoAndALoggedInUserSeesTheNote() throws Exception {
        Activity home = installDemoApp();
        // The note is written straight through the DAO for ex-1 under user att-1. It is expected
        // to show only after the login further down.
        Note note = new Note();
        note.id = "note-1";
        note.content = "Ask about pallet robots";
        note.entity_id = "ex-1";
        note.user_id = "att-1";
        note.created_at = 1L;
        DatabaseHelper.getInstance(app, UiUtils.getDatabaseName()).getDao(Note.class).create(note);

        Activity detail = open("ex-1");
        // While logged out, the preview stays hidden even though a note exists.
        assertEquals(View.GONE, detail.findViewById(R.id.note_preview).getVisibility());
        ViewGroup nets = detail.findViewById(R.id.social_nets);
        // The buttons are identified by content description and must be exactly these four, in
        // this order.
        String[] order = {"email", "web", "twitter", "linkedin"};
        assertEquals(order.length, nets.getChildCount());
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], nets.getChildAt(i).getContentDescription());
        }
        // The first button, for mail, starts a mailto intent.
        nets.getChildAt(0).performClick();
        assertEquals("mailto:hello@arena.example.com", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("[Hall A]", rowTitles(detail, R.id.widget_maps).toString());
        // The photo opens the image viewer, with the file url and the exhibitor's name passed as
        // extras.
        detail.findViewById(R.id.photo).performClick();
        Intent image = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://localhost:8089/files/ex-1.png", image.getStringExtra("url"));
        assertEquals("Arena Robotics", image.getStringExtra("com.valreren.app.activity.ShowImageActivity.TITLE"));

        // Login starts from the user box on the home screen. The detail screen is then opened
        // anew, so it reads the logged-in state.
        home.findViewById(R.id.userInfo).findViewById(R.id.loginButton).performClick();
        Activity login = start(settle());
        logInAsAna(login);
        TextView preview = open("ex-1").findViewById(R.id.note_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(note.content, preview.getText().toString());
        // Tapping the preview opens the note editor for that note's id.
        preview.performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("note-1", edit.getStringExtra("id"));
    }
}
