/*
 * Logs in on the demo app and opens the meetings section through the section manager. It checks
 * that the section's page loads with JavaScript enabled. The first external link is handed to
 * another activity and the meetings screen finishes; a later intercepted request starts nothing.
 */
package com.valreren.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;

import org.junit.Test;

public class MeetingsActivityTest extends AppTest {

    @Test
    public void meetingsSectionShowsTheAttendeesPageAndHandsTheMeetingsHostOnOnce() throws Exception {
        Activity home = installDemoApp();
        Activity login = start(new Intent(home, LoginActivity.class));
        logInAsAna(login);
        ValrerenContext context = ValrerenContext.getInstance();
        context.getSectionManager().startActivitySection(home, context.getDatabaseManager().getSectionRepository().findOneById("s-meet"));

        Activity meetings = start(settle());
        WebView web = meetings.findViewById(R.id.web_view);
        assertEquals("http://localhost:8089/files/meetings.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the WebView does not load the link itself; the next started intent
        // carries the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://app.eyeson.team/valreren-demo"));
        assertEquals("https://app.eyeson.team/valreren-demo", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(meetings.isFinishing());
        // Once the screen is finishing, an intercepted resource request from that host must not
        // start a second activity.
        client.shouldInterceptRequest(web, "https://app.eyeson.team/room.js");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
