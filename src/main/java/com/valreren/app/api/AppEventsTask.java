package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.EventsParser;
import com.valreren.app.repository.BaseRepository;

/**
 * Task 11: stores the events of a multi-event app (POST /api/event/) as DownloadAppTask stores a
 * single-event app's events: new ones are created, those not downloaded yet are updated. With an
 * event given, it downloads that event instead, which then becomes current
 * (AppEventManager.updateAppEvent). The data is the given event, or null.
 */
public class AppEventsTask extends ApiTask {

    private final AppEvent download;

    public AppEventsTask(ApiTaskListener listener, AppEvent download) {
        super(listener);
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
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        EventsParser parser = new EventsParser(token.postResource(client, token, "/api/event/", valrerenContext.getBasicData(null)));
        parser.parser();
        BaseRepository<AppEvent> repository = valrerenContext.getDatabaseManager().getAppEventRepository();
        for (AppEvent event : parser.events) {
            AppEvent stored = repository.findOneById(event.id);
            if (stored == null)
                repository.create(event);
            else if (!stored.downloaded)
                repository.update(event);
        }
        return null;
    }
}
