/*
 * Encodes the whole multipart/form-data body into memory while the request is being constructed.
 * Volley then takes those bytes through getBody, with a content type that names the same boundary.
 * The constructor writes every part and the closing delimiter, and any IOException from reading a
 * file propagates out of it, so no request object exists after such a failure. A successful reply
 * reaches the listener as the raw NetworkResponse. An error first passes through
 * ApiRequest.checkAuthorized, so a 401 posts NotAuthorizedException.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.valreren.app.next.request.ApiRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Multipart POST of a new comment: text parts for the basic data, body, thread_id and response_id
 * (null ones left out), file parts "image" (a local file) and one per entry of files ("file",
 * "video", read through the ContentResolver). Sent once, never retried, with the token as bearer;
 * the raw reply is handed on.
 */
public class CommentCreateRequest extends Request<NetworkResponse> {

    /**
     * A fresh UUID per request makes it unlikely that the delimiter occurs inside file bytes. The
     * same value is used by every part and by getBodyContentType.
     */
    private final String boundary = "----valreren" + UUID.randomUUID();
    /**
     * Holds the complete encoded body, including every file's bytes, until Volley sends it.
     */
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();
    private final String token;
    private final Response.Listener<NetworkResponse> listener;

    public CommentCreateRequest(List<NameValuePair> postData, String url, String body, String threadId, String responseId, String token, ContentResolver cr, HashMap<String, Uri> files, File image, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) throws IOException {
        super(Method.POST, url, errorListener);
        this.token = token;
        this.listener = listener;
        // 120000 ms timeout, 0 retries, backoff multiplier 1. An upload that times out is reported
        // as an error rather than sent a second time.
        setRetryPolicy(new DefaultRetryPolicy(120000, 0, 1f));

        for (NameValuePair pair : postData)
            addText(pair.getName(), pair.getValue());
        // addText drops null values, so a comment without a thread_id or response_id simply leaves
        // those fields out.
        addText("body", body);
        addText("thread_id", threadId);
        addText("response_id", responseId);
        if (image != null) {
            // The stream is closed even when a read fails. The guessed MIME type may be null, and
            // addFile turns null into application/octet-stream.
            try (InputStream in = new FileInputStream(image)) {
                addFile("image", image.getName(), URLConnection.guessContentTypeFromName(image.getName()), in);
            }
        }
        for (Map.Entry<String, Uri> file : files.entrySet()) {
            // Each map key becomes the part name. The ContentResolver supplies the MIME type, and
            // displayName supplies the filename.
            try (InputStream in = cr.openInputStream(file.getValue())) {
                addFile(file.getKey(), displayName(cr, file.getValue()), cr.getType(file.getValue()), in);
            }
        }
        // The final delimiter, ending in two dashes, must follow every part, so nothing can be
        // added once the constructor has returned.
        parts.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private void addText(String name, String value) throws IOException {
        // Writes a delimiter line, the field's Content-Disposition, a UTF-8 text/plain header, a
        // blank line, then the value and CRLF.
        if (value != null)
            parts.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
    }

    private void addFile(String name, String filename, String mime, InputStream in) throws IOException {
        // The header block ends with a blank line, after which the raw file bytes follow.
        parts.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"\r\n"
                + "Content-Type: " + (mime != null ? mime : "application/octet-stream") + "\r\n\r\n").getBytes("UTF-8"));
        byte[] buffer = new byte[8192];
        int n;
        // read on a non-empty buffer returns -1 at end of stream, which stops the copy.
        while ((n = in.read(buffer)) > 0)
            parts.write(buffer, 0, n);
        // CRLF separates the file data from the next delimiter.
        parts.write("\r\n".getBytes("UTF-8"));
    }

    /**
     * Asks the provider for OpenableColumns.DISPLAY_NAME. The cursor is closed afterwards, and a
     * null cursor falls through to the fallback.
     */
    private static String displayName(ContentResolver cr, Uri uri) {
        try (Cursor cursor = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                return cursor.getString(0);
        }
        return uri.getLastPathSegment();
    }

    @Override
    public Map<String, String> getHeaders() {
        return ApiRequest.bearer(token);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        return parts.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Passes the full response, including status and headers, so the caller reads the body
        // itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Runs before the error listener, so the bus event fires however the caller handles the
        // error.
        ApiRequest.checkAuthorized(error);
        super.deliverError(error);
    }
}
