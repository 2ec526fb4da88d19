package com.valreren.app.activity.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valreren.app.R;

/**
 * Drawer screen showing the page of the URL extra in a JavaScript-enabled WebView. Links open
 * inside it, and Back steps back through its history before leaving the screen.
 */
public abstract class WebActivity extends ValrerenDrawerActivity {

    public static final String EXTRA_URL = "com.valreren.app.activity.base.WebActivity.URL";

    private WebView webView;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
