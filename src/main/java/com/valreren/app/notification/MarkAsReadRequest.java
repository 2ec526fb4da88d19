/*
 * Posts notification ids to the mark-as-read endpoint as indexed request parameters built in
 * getParams.
 */
package com.valreren.app.notification;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.valreren.app.next.request.ApiRequest;
import com.valreren.app.next.response.ResponseInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MarkAsReadRequest extends ApiRequest {

    private ArrayList<String> notificationIds = new ArrayList<>();

    public MarkAsReadRequest(String host, String token, ArrayList<String> notificationIds, Response.Listener<ResponseInterface> successListener, @Nullable Response.ErrorListener errorListener) {
        super(Method.POST, host.concat("/api/notification/mark-as-read"), token, successListener, errorListener);
        // Stores the caller's list itself rather than a copy, and the list must not be null, since
        // getParams reads it later.
        this.notificationIds = notificationIds;
    }

    @Override
    protected Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();

        for (int i = 0; i < notificationIds.size(); i++) {
            // Ids become indexed keys, e.g. ["a", "b"] gives notification_ids[0]=a and
            // notification_ids[1]=b; an empty list adds no parameters.
            params.put("notification_ids[" + String.valueOf(i) + "]", notificationIds.get(i));
        }

        return params;
    }
}
