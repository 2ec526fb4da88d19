/*
 * Base Volley request for the API: every call sends "Authorization: Bearer <token>", and a
 * successful body is parsed as UTF-8 JSON into a StatusResponse for the success listener. The
 * static helpers bearer and checkAuthorized are shared with requests that are not subclasses, so
 * they send the same header and handle 401 the same way. Subclasses such as form posts override
 * getParams and keep this parsing.
 */
package com.valreren.app.next.request;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request to the API with the access token as bearer; the reply is read as a StatusResponse
 * unless a subclass parses it otherwise. A 401 reply posts NotAuthorizedException on the bus.
 */
public class ApiRequest extends Request<ResponseInterface> {

    private final String token;
    private final Response.Listener<ResponseInterface> successListener;

    public ApiRequest(int method, String url, String token, Response.Listener<ResponseInterface> successListener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.token = token;
        this.successListener = successListener;
    }

    /**
     * The Authorization header for token.
     */
    public static Map<String, String> bearer(String token) {
        Map<String, String> headers = new HashMap<>();
        // A new map on each call, so a caller can add more headers to it.
        headers.put("Authorization", "Bearer " + token);
        return headers;
    }

    /**
     * Posts NotAuthorizedException when the error is a 401 reply.
     */
    public static void checkAuthorized(VolleyError error) {
        // networkResponse is null for timeouts and connection failures, so only a real HTTP 401
        // reply posts the event; 403 or 500 do not.
        if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
            ValrerenApplication.bus.post(new NotAuthorizedException());
    }

    @Override
    public Map<String, String> getHeaders() {
        return bearer(token);
    }

    @Override
    protected Response<ResponseInterface> parseNetworkResponse(NetworkResponse response) {
        // Decoded as UTF-8 regardless of any charset header.
        String json = new String(response.data, StandardCharsets.UTF_8);
        // A body that is not JSON makes Gson throw JsonSyntaxException. An empty body makes
        // fromJson return null, which the listener then receives.
        return Response.success(new Gson().fromJson(json, StatusResponse.class), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ResponseInterface response) {
        // successListener is called without a null check, so every caller must pass one. Only
        // errorListener may be null.
        successListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Runs before the error listener, so the bus event fires even when no error listener was
        // given.
        checkAuthorized(error);
        super.deliverError(error);
    }
}
