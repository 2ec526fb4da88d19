/*
 * Shows the current attendee's manage-meetings page in a JavaScript-enabled WebView. The first URL
 * that matches the meetings host pattern, whether it comes up as a navigation or as a resource
 * request, is handed to an external viewer through ACTION_VIEW, and the activity then closes. The
 * layout comes from getContentViewLayout, which the drawer base class uses.
 */
package com.valreren.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;

public class MeetingsActivity extends ValrerenDrawerActivity {

    /**
     * Both intercept and override callbacks call processUrl, from different threads, so this flag,
     * read and set under the activity's lock, makes sure only one external intent is fired.
     */
    private boolean openWindow = false;

    private synchronized boolean processUrl(String url) {
        // Matches the meetings host with an optional trailing slash followed by anything.
        if (!openWindow && url.matches("^https://app.eyeson.team/?(.)*$")) {
            openWindow = true;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
            finish();
            return true;
        }

        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = (WebView) findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl(valrerenContext.getUserManager().getUser().getAttendee().getTowerplane_attendee_manage_meetings_url());

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The result is ignored, so the resource still loads normally; this call only
                // triggers the handoff.
                processUrl(url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for a matching URL stops the WebView from loading it itself.
                return processUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overloads keep the default behaviour and never call
                // processUrl.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }
        });
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_meetings;
    }
}
