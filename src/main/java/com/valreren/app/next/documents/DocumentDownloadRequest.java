/*
 * Volley request that hands the response body to the listener as raw bytes, sent with the access
 * token in an Authorization Bearer header built by ApiRequest.bearer. The HTTP method is whatever
 * the caller passes. An error first goes through ApiRequest.checkAuthorized, so a 401 posts
 * NotAuthorizedException before the error listener runs.
 */
package com.valreren.app.next.documents;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.next.request.ApiRequest;

import java.util.Map;

/**
 * Fetches a document's raw bytes with the access token as bearer.
 */
public class DocumentDownloadRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private final String accessToken;

    /**
     * A null accessToken produces the header "Bearer null".
     */
    public DocumentDownloadRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, String accessToken) {
        super(method, url, errorListener);
        this.listener = listener;
        this.accessToken = accessToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        return ApiRequest.bearer(accessToken);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Bytes are passed on without charset decoding, so binary files arrive intact; cache
        // headers come from the reply.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        ApiRequest.checkAuthorized(error);
        super.deliverError(error);
    }
}
