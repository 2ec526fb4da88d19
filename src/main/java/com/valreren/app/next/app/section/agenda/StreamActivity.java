/*
 * Plays an agenda item's stream in a WebView. It loads the item from the local database, parses
 * the item's stored stream HTML with Jsoup, and opens the src of the first iframe with JavaScript
 * enabled. The WebView is set up on every start; a fresh start loads the page, and when a
 * saved-state bundle exists it is restored instead, with saveState and restoreState carrying the
 * page across recreation. The inner chrome client handles fullscreen video: it lays the player's
 * view over the whole decor view, changes the system UI flags and forces landscape, then undoes
 * this when the player leaves fullscreen.
 */
package com.valreren.app.next.app.section.agenda;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valreren.app.R;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.AgendaItem;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.sql.SQLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StreamActivity extends Activity {

    private WebView webView;

    /**
     * Queries for the first AgendaItem whose _id column equals the agenda item id extra of the
     * launching intent. Returns null when no row matches, or when the query throws SQLException
     * after its stack trace is printed.
     */
    private AgendaItem findAgendaItem(String extraKey) {
        OrmLiteSqliteOpenHelper db = DatabaseHelper.getInstance(this, UiUtils.getDatabaseName());

        try {
            return db.getDao(AgendaItem.class).
                    queryBuilder().
                    where().
                    eq("_id", getIntent().getStringExtra(extraKey)).
                    queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.next_app_section_agenda_stream_activity);

        final AgendaItem agendaItem = findAgendaItem("com.valreren.app.next.app.section.agenda.StreamActivity.AGENDA_ITEM_ID");
        // An id with no stored item closes the screen.
        if (agendaItem == null) {
            finish();
            return;
        }
        final String streamHtml = agendaItem.stream_html;
        // Jsoup turns the stored HTML fragment into a document so the embed can be found by tag;
        // only the first iframe is used, and its src becomes the page the WebView opens.
        final Document document = Jsoup.parse(streamHtml);
        Elements iframes = document.select("iframe");
        Element firstIframe = iframes.first();

        webView = (WebView) findViewById(R.id.web_view);
        // Scripts on the loaded page run, and they may open windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebViewClient webClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

        };
        webView.setWebViewClient(webClient);

        // Fullscreen requests from the page's video player are routed to this client.
        webView.setWebChromeClient(new FullscreenChromeClient());

        // On recreation the WebView takes back its history and page from the bundle, and the
        // initial load is skipped. HTML with no iframe loads nothing.
        if (savedInstanceState != null) webView.restoreState(savedInstanceState);
        else if (firstIframe != null) {
            webView.loadUrl(firstIframe.attr("src"));
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate when a saved bundle exists, so the WebView is restored again
        // from the same bundle that onCreate already used.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's back/forward list into the bundle that onCreate and
        // onRestoreInstanceState read back.
        webView.saveState(outState);
    }

    /**
     * Shows the page's fullscreen view directly on the window decor. It remembers the prior system
     * UI flags, requested orientation and callback so that onHideCustomView can put them back.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        private int previousUiVisibility;
        private int previousOrientation;
        /**
         * Non-null only while a fullscreen view is attached; onShowCustomView uses it to detect a
         * repeated request.
         */
        private View customView;
        private WebChromeClient.CustomViewCallback customViewCallback;

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns a 10 by 10 ARGB_8888 bitmap as the poster drawn before a video starts.
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }

        /**
         * Runs in this order: detach the view and clear the field, restore the saved flags and
         * orientation, then tell the WebView the view is hidden. The callback is cleared so the
         * next show starts fresh, and the orientation is finally set to portrait.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.previousUiVisibility);
            setRequestedOrientation(this.previousOrientation);
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;

            // portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while a view is already on screen closes the current one
            // instead of stacking views; the new view is not shown.
            if (this.customView != null) {
                onHideCustomView();
                return;
            }

            this.customView = view;
            // The current flags and orientation are captured before the changes below, so
            // onHideCustomView restores what was there before fullscreen.
            this.previousUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.previousOrientation = getRequestedOrientation();
            this.customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // This is the same fixed flag set that fitCustomViewToWindow reapplies.
            getWindow().getDecorView().setSystemUiVisibility(3846);

            // landscape mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // keep the custom view fullscreen whenever the system UI visibility changes
            view.setOnSystemUiVisibilityChangeListener(visibility -> {
                fitCustomViewToWindow();
            });
        }

        /**
         * Resets the custom view's margins to zero and its size to match the parent, then
         * reapplies the flags. It runs on every system UI visibility change, so the view is
         * refitted and the flags set again after the system alters them.
         */
        void fitCustomViewToWindow() {

            // The cast holds because onShowCustomView added this view to the decor with
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) customView.getLayoutParams();
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            customView.setLayoutParams(params);
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

    }
}
