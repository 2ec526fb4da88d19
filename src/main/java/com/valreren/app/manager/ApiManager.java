package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.oauth.OAuth2Client;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Access to the API of the current app: the OAuth2 client built from the app's private config
 * (client id and secret) and the API base URL. The client keeps the app token, so dropping the
 * client drops the token.
 */
public class ApiManager extends BaseManager {

    private OAuth2Client client;
    private PrivateAppConfig clientConfig;

    public ApiManager(Context context) {
        super(context);
    }

    /**
     * The client of the current private config; a new one when that config changed.
     */
    public synchronized OAuth2Client getClient() {
        PrivateAppConfig config = valrerenContext.getPrivateAppConfig();
        if (client == null || clientConfig != config) {
            client = new OAuth2Client(valrerenContext.getAppPref().getApiUrl(), config.getCLIENT_ID(), config.getCLIENT_SECRET());
            clientConfig = config;
        }
        return client;
    }

    /**
     * Forgets the app token: the next call asks the server for a new one.
     */
    public synchronized void deleteToken() {
        client = null;
    }

    public List<NameValuePair> getValuePairs(String name, String value) {
        return OAuth2Client.form(name, value);
    }
}
