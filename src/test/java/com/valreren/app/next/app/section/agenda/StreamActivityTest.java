/*
 * Checks StreamActivity, which shows an agenda item's stream in a WebView. It loads the page given
 * in the item's stored stream HTML with JavaScript on, shows a player full screen through its
 * FullscreenChromeClient, and keeps its current page across recreation. An unknown item id
 * finishes the screen at create, and stream HTML without an iframe leaves the WebView with nothing
 * loaded.
 */
package com.valreren.app.next.app.section.agenda;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StreamActivityTest extends AppTest {

    @Test
    public void streamShowsTheFirstIframeFullscreenAndKeepsItsPage() throws Exception {
        installDemoApp();
        // The extra key is the class name followed by .AGENDA_ITEM_ID.
        Intent intent = new Intent(app, StreamActivity.class).putExtra(StreamActivity.class.getName() + ".AGENDA_ITEM_ID", "ag-1");
        ActivityController<StreamActivity> controller = Robolectric.buildActivity(StreamActivity.class, intent).setup();
        StreamActivity stream = controller.get();
        WebView web = stream.findViewById(R.id.web_view);
        String page = "http://localhost:8089/files/stream.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Fullscreen, then a second request while shown closes it.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ViewGroup decor = (ViewGroup) stream.getWindow().getDecorView();
        View player = new View(stream);
        boolean[] hidden = {false};
        // The callback records that the player was asked to hide.
        chrome.onShowCustomView(player, () -> hidden[0] = true);
        // While the player is shown, it is attached to the window's decor view, the system UI
        // flags change and the screen is locked to landscape.
        assertSame(decor, player.getParent());
        assertEquals(3846, decor.getSystemUiVisibility());
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, stream.getRequestedOrientation());
        // A second show request while a player is up hides the first one and puts the UI flags and
        // orientation back.
        chrome.onShowCustomView(new View(stream), null);
        assertTrue(hidden[0]);
        assertNull(player.getParent());
        assertEquals(0, decor.getSystemUiVisibility());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, stream.getRequestedOrientation());

        // Recreated, the screen takes back the page it had gone on to from its saved state.
        shadowOf(web).pushEntryToHistory(page + "#live");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // setup(state) hands the saved bundle to the new activity.
        WebView restored = Robolectric.buildActivity(StreamActivity.class, intent).setup(state).get().findViewById(R.id.web_view);
        assertEquals(page + "#live", restored.getUrl());
        assertTrue(restored.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(restored).getWebChromeClient() instanceof StreamActivity.FullscreenChromeClient);
    }

    @Test
    public void anUnknownItemClosesAndHtmlWithoutAnIframeLoadsNothing() throws Exception {
        installDemoApp();
        String extra = StreamActivity.class.getName() + ".AGENDA_ITEM_ID";
        // Only create has run, and the screen is already finishing.
        assertTrue(Robolectric.buildActivity(StreamActivity.class, new Intent(app, StreamActivity.class).putExtra(extra, "ag-gone"))
                .create().get().isFinishing());

        // The stored stream HTML is rewritten to text that has no iframe.
        ValrerenContext.getInstance().getDatabaseManager().getHelper().getWritableDatabase()
                .execSQL("update agendaitem set stream_html = '<p>The stream starts at ten</p>' where _id = 'ag-1'");
        StreamActivity stream = Robolectric.buildActivity(StreamActivity.class, new Intent(app, StreamActivity.class).putExtra(extra, "ag-1"))
                .setup().get();
        assertNull(shadowOf((WebView) stream.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
