package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.User;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * OAuth2 client of one app: takes tokens from POST /api/oauth/token with the app's client id and
 * secret, and sends the API's form posts with a bearer token. A 401 reply posts
 * NotAuthorizedException on the bus; a refused app token posts RetrieveAccessTokenException.
 * Token endpoint: form grant_type=client_credentials | password (+ username, password), client_id,
 * client_secret → {"access_token":"…","token_type":"bearer","expires_in":3600,
 * "force_change_password":false}; refused: 400 {"error":"invalid_grant","error_description":"…"},
 * whose description (else the error) becomes the ApiException's message. Other failures may
 * answer {"status":{"code":400,"message":"…"}}; the message becomes the ApiException's.
 */
public class OAuth2Client {

    private final String baseUrl;
    private final String clientId;
    private final String clientSecret;
    private Token appToken;

    /**
     * baseUrl without a trailing slash; paths given to the requests start with one.
     */
    public OAuth2Client(String baseUrl, String clientId, String clientSecret) {
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * The logged-in user's token when there is one, else the app token. Failures are rethrown
     * undeclared (ApiException, IOException).
     */
    public Token getGlobalAccessToken() {
        User user = ValrerenContext.getInstance().getUserManager().getUser();
        if (user.getLogged() && user.accessToken != null)
            return new Token(null, user.accessToken, Long.MAX_VALUE);
        try {
            return getAccessToken();
        } catch (ApiException | IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * The app token (client_credentials grant), kept until it expires.
     */
    public synchronized Token getAccessToken() throws ApiException, IOException {
        if (appToken == null || appToken.isExpired()) {
            try {
                appToken = requestToken(form("grant_type", "client_credentials"), this);
            } catch (ApiException e) {
                RetrieveAccessTokenException failure = new RetrieveAccessTokenException();
                ValrerenApplication.bus.post(failure);
                throw failure;
            }
        }
        return appToken;
    }

    /**
     * A user's token (password grant); refused credentials throw ApiException with the server's error.
     */
    public Token getPasswordToken(String username, String password) throws ApiException, IOException {
        return requestToken(form("grant_type", "password", "username", username, "password", password), null);
    }

    private Token requestToken(List<NameValuePair> params, OAuth2Client renewer) throws ApiException, IOException {
        params.add(new BasicNameValuePair("client_id", clientId));
        params.add(new BasicNameValuePair("client_secret", clientSecret));
        try {
            JSONObject reply = new JSONObject(read(post("/api/oauth/token", params, null).getInputStream()));
            long expiresIn = reply.optLong("expires_in");
            Token token = new Token(renewer, reply.getString("access_token"),
                    expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : Long.MAX_VALUE);
            token.forceChangePassword = reply.optBoolean("force_change_password");
            return token;
        } catch (JSONException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /**
     * Form pairs from alternating keys and values.
     */
    public static List<NameValuePair> form(String... keysAndValues) {
        List<NameValuePair> pairs = new ArrayList<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            pairs.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        return pairs;
    }

    /**
     * POSTs params form-encoded to baseUrl + path, with the bearer token unless it is null; returns
     * the connection once it answered 2xx.
     */
    HttpURLConnection post(String path, List<NameValuePair> params, String bearer) throws ApiException, IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        if (bearer != null)
            connection.setRequestProperty("Authorization", "Bearer " + bearer);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8"));
        }
        return check(connection, bearer != null);
    }

    private static HttpURLConnection check(HttpURLConnection connection, boolean authorized) throws ApiException, IOException {
        int code = connection.getResponseCode();
        if (code / 100 == 2)
            return connection;
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED && authorized) {
            NotAuthorizedException e = new NotAuthorizedException();
            ValrerenApplication.bus.post(e);
            throw e;
        }
        String body = read(connection.getErrorStream());
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject status = reply.optJSONObject("status");
            throw new ApiException(status != null ? status.optString("message") : reply.optString("error_description", reply.optString("error", body)));
        } catch (JSONException e) {
            throw new ApiException(code + " " + body);
        }
    }

    static String read(InputStream in) {
        if (in == null)
            return "";
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    /**
     * Throws a checked exception without declaring it; "throw rethrow(e)" keeps the compiler content.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
