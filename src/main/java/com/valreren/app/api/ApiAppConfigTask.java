package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;

/**
 * Task 19: DownloadAppTask's app-config step on its own, for an app whose private configuration is
 * current: fetches its public configuration, upserts its match items, saves and loads its
 * PublicAppConfig and stores the App. The data is the App.
 */
public class ApiAppConfigTask extends DownloadAppTask {

    public ApiAppConfigTask(ApiTaskListener listener) {
        super(listener, null);
    }

    @Override
    protected Integer getAction() {
        return 19;
    }

    @Override
    protected Object doAction() {
        return appconfig();
    }
}
