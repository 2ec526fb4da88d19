package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;

/**
 * Task 39: DownloadAppTask's private-config step on its own: fetches, saves and loads the private
 * configuration of an app by its name from apiUrl. The data is the app name.
 */
public class AppPrivateConfigTask extends DownloadAppTask {

    private final String apiUrl;
    private final String appName;

    public AppPrivateConfigTask(ApiTaskListener listener, String apiUrl, String appName) {
        super(listener, appName);
        this.apiUrl = apiUrl;
        this.appName = appName;
    }

    @Override
    protected Integer getAction() {
        return 39;
    }

    @Override
    protected Object doAction() {
        return privateConfigTask(apiUrl, null, appName);
    }
}
