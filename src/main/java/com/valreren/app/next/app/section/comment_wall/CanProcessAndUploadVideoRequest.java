package com.valreren.app.next.app.section.comment_wall;

import com.android.volley.Response;
import com.valreren.app.next.request.ApiRequest;
import com.valreren.app.next.response.ResponseInterface;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks whether a video may be uploaded to the comment wall. Form fields: the basic data plus
 * file_size_bytes, duration_seconds, video_mime_type (when known), audio_mime_types[i],
 * video_height and video_width. Reply: {"status":{"code":200,"message":"…"}}, another code refuses
 * with that message.
 */
public class CanProcessAndUploadVideoRequest extends ApiRequest {

    private final Map<String, String> params = new HashMap<>();

    public CanProcessAndUploadVideoRequest(String url, String token, List<NameValuePair> basicData, long fileSizeBytes, int durationSeconds, String videoMimeType, ArrayList<String> audioMimeTypes, int videoHeight, int videoWidth, Response.Listener<ResponseInterface> successListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, token, successListener, errorListener);
        for (NameValuePair pair : basicData)
            params.put(pair.getName(), pair.getValue());
        params.put("file_size_bytes", String.valueOf(fileSizeBytes));
        params.put("duration_seconds", String.valueOf(durationSeconds));
        if (videoMimeType != null)
            params.put("video_mime_type", videoMimeType);
        for (int i = 0; i < audioMimeTypes.size(); i++)
            params.put("audio_mime_types[" + i + "]", audioMimeTypes.get(i));
        params.put("video_height", String.valueOf(videoHeight));
        params.put("video_width", String.valueOf(videoWidth));
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
