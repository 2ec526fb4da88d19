/*
 * Builds a GET request for the exhibitor list of one event and parses the reply as an
 * ExhibitorListResponse. The reply is decoded with the charset from its headers, and caching
 * follows those headers.
 */
package com.valreren.app.exhibitor;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.next.exhibitor.response.ExhibitorListResponse;
import com.valreren.app.next.request.ApiRequest;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class ExhibitorListRequest extends ApiRequest {

    public ExhibitorListRequest(String host, String token, String eventId, Response.Listener<ResponseInterface> successListener, @Nullable Response.ErrorListener errorListener) {
        // concat adds no slash between host and path; e.g. eventId "e1" yields host +
        // "/api/exhibitor/e1/list".
        super(Method.GET, host.concat(String.format("/api/exhibitor/%s/list", eventId)), token, successListener, errorListener);
    }

    @Override
    protected Response<ResponseInterface> parseNetworkResponse(NetworkResponse response) {
        ResponseInterface apiResponse;

        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            apiResponse = new Gson().fromJson(json, ExhibitorListResponse.class);
        } catch (UnsupportedEncodingException e) {
            String json = new String(response.data);
            apiResponse = new Gson().fromJson(json, StatusResponse.class);
        }

        return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
    }
}
