/*
 * Fetches the app behind a user-typed container code. doAction first runs privateConfigTask
 * against the configured API URL with the code. It then posts the device data to
 * /api/sync/app-config with the global access token and builds an App from the parsed reply. That
 * App is inserted or updated in the local repository and returned as the task data.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.App;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.gson.AppConfParser;
import com.valreren.app.repository.AppRepository;
import com.google.gson.Gson;

/**
 * Task 42: the app behind a container code typed by the user. Loads its private configuration by
 * code, then its public one, and stores the App marked data_from_code. The data is the App.
 */
public class AppContainerDataTask extends DownloadAppTask {

    private final String code;

    public AppContainerDataTask(ApiTaskListener listener, String code) {
        super(listener, null);
        this.code = code;
    }

    @Override
    protected Integer getAction() {
        return 42;
    }

    @Override
    protected Object doAction() {
        // The code is sent only in this call, not in the config request below.
        privateConfigTask(valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL"), code, null);
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        AppConfParser parser = new Gson().fromJson(token.postResource(client, token, "/api/sync/app-config",
                valrerenContext.getApiManager().getValuePairs("device", valrerenContext.getDeviceData())), AppConfParser.class);
        App app = new App();
        app.populateFromParser(parser);
        // Set before storing, so the saved row marks the app as found by code.
        app.data_from_code = true;
        AppRepository repository = valrerenContext.getDatabaseManager().getAppRepository();
        App stored = repository.findOneById(app.id);
        if (stored == null) {
            repository.create(app);
        } else {
            // On update, downloaded_by_code is copied from the stored row, since the freshly
            // parsed App would otherwise overwrite it with its own value.
            app.downloaded_by_code = stored.downloaded_by_code;
            repository.update(app);
        }
        return app;
    }
}
