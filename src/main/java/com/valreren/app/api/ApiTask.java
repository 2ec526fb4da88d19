package com.valreren.app.api;

import android.os.AsyncTask;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.request.FailRequestException;
import com.valreren.app.next.response.StatusResponse;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.util.List;

/**
 * Runs doAction off the UI thread and reports start, progress and outcome to its listener on the
 * main thread. Any failure reaches the listener as an ApiException: ApiExceptions as they are,
 * anything else wrapped in a new one.
 */
public abstract class ApiTask extends AsyncTask<Void, Integer, Object> {

    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();

    private final ApiTaskListener listener;
    private ApiException error;

    public ApiTask(ApiTaskListener listener) {
        this.listener = listener;
    }

    protected abstract Integer getAction();

    protected abstract Object doAction() throws ApiException, FailRequestException, IOException;

    /**
     * Callable from any thread; the listener gets the values on the main thread.
     */
    public void setProgress(int max, int value) {
        publishProgress(max, value);
    }

    /**
     * POSTs to an endpoint that answers {"status":{"code":200,"message":"…"}}; another code throws
     * ApiException with the message.
     */
    protected void postStatus(Token token, String path, List<NameValuePair> params) throws ApiException {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        StatusResponse reply = new Gson().fromJson(token.postResource(client, token, path, params), StatusResponse.class);
        if (reply.status.code != 200)
            throw new ApiException(reply.status.message);
    }

    @Override
    protected void onPreExecute() {
        listener.onTaskStarted(getAction());
    }

    @Override
    protected Object doInBackground(Void... voids) {
        try {
            return doAction();
        } catch (Throwable t) {
            // Checked exceptions may also arrive undeclared (rethrown by DownloadAppTask and Token).
            t.printStackTrace();
            error = (t instanceof ApiException) ? (ApiException) t : new ApiException(t.getMessage());
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onTaskProgress(getAction(), values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Object data) {
        listener.onTaskFinished(getAction(), data, error);
    }
}
