package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;

/**
 * Task 11: stores the events of a multi-event app with DownloadAppTask's event step (POST
 * /api/event/: new ones are created, those not downloaded yet are updated). With an event given,
 * it downloads that event instead, which then becomes current (AppEventManager.updateAppEvent).
 * The data is the given event, or null.
 */
public class AppEventsTask extends DownloadAppTask {

    private final AppEvent download;

    public AppEventsTask(ApiTaskListener listener, AppEvent download) {
        super(listener, null);
        this.download = download;
    }

    @Override
    protected Integer getAction() {
        return 11;
    }

    @Override
    protected Object doAction() {
        if (download != null) {
            valrerenContext.getAppEventManager().updateAppEvent(download);
            return download;
        }
        eventSync();
        return null;
    }
}
