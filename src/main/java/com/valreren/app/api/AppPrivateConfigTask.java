package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.oauth.OAuth2Client;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Task 39: fetches, saves and loads the private configuration of an app by its name. The data is
 * the app name.
 */
public class AppPrivateConfigTask extends ApiTask {

    private final String apiUrl;
    private final String appName;

    public AppPrivateConfigTask(ApiTaskListener listener, String apiUrl, String appName) {
        super(listener);
        this.apiUrl = apiUrl;
        this.appName = appName;
    }

    @Override
    protected Integer getAction() {
        return 39;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        return loadPrivateConfig(valrerenContext, apiUrl, "app-name", appName);
    }

    /**
     * GET &lt;apiUrl&gt;/api/o/app-private-config?&lt;key&gt;=&lt;value&gt; (no token) →
     * {"name","oauth_client_id","oauth_client_secret","flurry_key_android","has_linkedin_integration",
     * "linkedin_client_id","linkedin_client_secret"}; saves the config under its name, makes it
     * current and returns the name. Any reply but 2xx throws AppNotExistsApiException.
     */
    static String loadPrivateConfig(ValrerenContext context, String apiUrl, String key, String value) throws ApiException, IOException {
        String reply;
        try {
            reply = OAuth2Client.get(apiUrl + "/api/o/app-private-config?" + key + "=" + URLEncoder.encode(value, "UTF-8"));
        } catch (ApiException e) {
            throw new AppNotExistsApiException();
        }
        try {
            JSONObject object = new JSONObject(reply);
            PrivateAppConfig config = new PrivateAppConfig();
            config.setAPP_NAME(object.getString("name"));
            config.setCLIENT_ID(object.getString("oauth_client_id"));
            config.setCLIENT_SECRET(object.getString("oauth_client_secret"));
            config.setFLURRY_API_KEY(object.getString("flurry_key_android"));
            config.setLINKEDIN_CLIENT_ID(object.getString("linkedin_client_id"));
            config.setLINKEDIN_CLIENT_SECRET(object.getString("linkedin_client_secret"));
            config.setGCM_SENDER_ID("YOUR_GCM_SENDER_ID");
            context.saveLocalPrivateAppConfig(config.getAPP_NAME(), config);
            context.loadLocalPrivateAppConfig(config.getAPP_NAME());
            return config.getAPP_NAME();
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }
}
