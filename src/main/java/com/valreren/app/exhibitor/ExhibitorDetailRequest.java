/*
 * Builds a GET request for one exhibitor of an event and turns the raw reply into a response
 * object. The body is decoded with the charset named in the headers and parsed as an
 * ExhibitorResponseItem, and the cache entry follows the reply's headers.
 */
package com.valreren.app.exhibitor;

import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.next.exhibitor.response.ExhibitorResponseItem;
import com.valreren.app.next.request.ApiRequest;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class ExhibitorDetailRequest extends ApiRequest {

    public ExhibitorDetailRequest(String host, String token, String eventId, String id, Response.Listener<ResponseInterface> successListener, @Nullable Response.ErrorListener errorListener) {
        // The path is appended to host with no separator, so host should not end in a slash; e.g.
        // eventId "e1" and id "42" give host + "/api/exhibitor/e1/exhibitor/42".
        super(Method.GET, host.concat(String.format("/api/exhibitor/%s/exhibitor/%s", eventId, id)), token, successListener, errorListener);
    }

    @Override
    protected Response<ResponseInterface> parseNetworkResponse(NetworkResponse response) {
        ResponseInterface apiResponse;

        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            apiResponse = new Gson().fromJson(json, ExhibitorResponseItem.class);
        } catch (UnsupportedEncodingException e) {
            String json = new String(response.data);
            apiResponse = new Gson().fromJson(json, StatusResponse.class);
        }

        return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
    }
}
