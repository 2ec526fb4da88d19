package com.valreren.app.oauth;

import com.valreren.app.api.exception.ApiException;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * An OAuth access token. App tokens renew themselves through their client once expired; user
 * tokens last until the server refuses them.
 */
public class Token {

    private final OAuth2Client renewer;
    private String accessToken;
    private long expiresAt;
    public boolean forceChangePassword;

    Token(OAuth2Client renewer, String accessToken, long expiresAt) {
        this.renewer = renewer;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    /**
     * Expired a minute early, so a token is not sent just as it runs out.
     */
    boolean isExpired() {
        return System.currentTimeMillis() + 60000 >= expiresAt;
    }

    /**
     * The bearer string, renewed first when this app token has expired.
     */
    public String getAccessToken() throws ApiException, IOException {
        if (renewer != null && isExpired()) {
            Token fresh = renewer.getAccessToken();
            accessToken = fresh.accessToken;
            expiresAt = fresh.expiresAt;
        }
        return accessToken;
    }

    /**
     * POSTs params to the API path with token; the reply body. Failures are rethrown undeclared
     * (ApiException, IOException).
     */
    public String postResource(OAuth2Client client, Token token, String path, List<NameValuePair> params) {
        try {
            return OAuth2Client.read(client.post(path, params, token.getAccessToken()).getInputStream());
        } catch (ApiException | IOException e) {
            throw OAuth2Client.rethrow(e);
        }
    }

    /**
     * Same as postResource, for large replies: a reader over the body, to be closed by the caller.
     */
    public Reader postResourceReader(OAuth2Client client, Token token, String path, List<NameValuePair> params) {
        try {
            return new InputStreamReader(client.post(path, params, token.getAccessToken()).getInputStream(), "UTF-8");
        } catch (ApiException | IOException e) {
            throw OAuth2Client.rethrow(e);
        }
    }
}
