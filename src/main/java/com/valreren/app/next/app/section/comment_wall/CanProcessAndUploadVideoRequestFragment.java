/*
 * Asks the server whether a chosen video may be processed and uploaded, showing only a blocking
 * loading dialog while it waits. The fragment is added headless through show, retains itself
 * across configuration changes and starts one AsyncTask. The task measures the video with
 * FileSizeHelper and MediaUtils, sends those facts to the can-process-and-upload-video endpoint
 * through Volley, and waits on a RequestFuture. The result is handed on the main thread to the
 * host activity if it implements OnUploadFinishedListener, and the fragment then removes itself.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.R;
import com.valreren.app.helpers.FileSizeHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.SharedState;
import com.valreren.app.video.MediaUtils;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.response.ResponseInterface;
import com.valreren.app.next.response.StatusResponse;
import com.valreren.app.next.ui.ProgressBar;
import com.valreren.app.oauth.Token;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.http.NameValuePair;

public class CanProcessAndUploadVideoRequestFragment extends Fragment {

    /**
     * The video Uri travels in the arguments bundle so onCreate can read it back under the same
     * key.
     */
    public static CanProcessAndUploadVideoRequestFragment newInstance(Uri videoUri) {
        CanProcessAndUploadVideoRequestFragment fragment = new CanProcessAndUploadVideoRequestFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoRequestFragment.ARG_VIDEO_URI", videoUri);
        fragment.setArguments(args);
        return fragment;
    }

    private AlertDialog loadingDialog;
    private UploadTask uploadTask;
    private UploadResult pendingResult;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps uploadTask across activity recreation, and the null check
        // starts the request only once.
        setRetainInstance(true);

        if (uploadTask == null) {
            uploadTask = new UploadTask(this);
            Uri videoUri = getArguments().getParcelable("com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoRequestFragment.ARG_VIDEO_URI");
            uploadTask.execute(videoUri);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog was built for the activity that owned the old view; clearing it here leaves
        // onResume to build one for the current activity.
        loadingDialog = null;
    }

    @Override
    @SuppressLint("InflateParams")
    public void onResume() {
        super.onResume();

        // A fresh non-cancelable dialog is built on every resume from the next_loading layout. Its
        // spinner is tinted with the primary colour, and its window background is transparent so
        // only the spinner shows.
        loadingDialog = new AlertDialog.Builder(getActivity()).create();
        loadingDialog.setCancelable(false);

        View v = getLayoutInflater().inflate(R.layout.next_loading, null, false);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        progressBar.setColor(SharedState.getPrimaryColor());
        loadingDialog.setView(v);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The dialog is shown only while the task's status is RUNNING, so resuming after the
        // request has ended shows nothing.
        if (uploadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadingDialog.show();

        // A result that came while the screen was away is handed on now.
        if (pendingResult != null) {
            UploadResult result = pendingResult;
            pendingResult = null;
            deliverResult(result);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed, not hidden: onResume builds a new dialog for the current activity.
        loadingDialog.dismiss();
    }

    /**
     * Adds the fragment with no container, so it has no view of its own. The commit runs
     * asynchronously, and onCreate starts the task when the transaction executes.
     */
    public void show(FragmentManager fm, String tag){
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    /**
     * Called on the main thread from the task's completion or cancellation callbacks. An activity
     * that does not implement the listener gets no result, but the fragment removes itself in
     * every case. While the fragment is not resumed (its activity stopped or being recreated) the
     * result is kept for onResume.
     */
    private void deliverResult(UploadResult result) {
        if (!isResumed()) {
            pendingResult = result;
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof OnUploadFinishedListener)
            ((OnUploadFinishedListener) activity).onFinishCanProcessAndUploadRequest(result);

        // detach this fragment once the result has been delivered
        requireFragmentManager().beginTransaction().remove(this).commit();
    }

    static class UploadTask extends AsyncTask<Uri, Void, UploadResult> {

        /**
         * The task holds the retained fragment itself, so its callbacks reach whichever activity
         * the fragment is attached to when they run.
         */
        private CanProcessAndUploadVideoRequestFragment fragment;

        UploadTask(CanProcessAndUploadVideoRequestFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected UploadResult doInBackground(Uri... params) {

            // Only the first Uri is read; onCreate always passes exactly one.
            Uri videoUri = params[0];
            // Starts as a failure with an empty message and no Uri. It is returned unchanged when
            // there is no context or one of the caught exceptions is thrown.
            UploadResult result = new UploadResult();
            try {
                Context context = fragment.getContext();
                if (context != null) {
                    long fileSize = FileSizeHelper.getFileSize(context, videoUri);

                    ValrerenContext valrerenContext = ValrerenContext.getInstance();
                    Token token = valrerenContext.getApiManager().getClient().getGlobalAccessToken();

                    // The request goes on the app's one Volley queue. The future is both success
                    // and error listener, so future.get blocks this background thread until a
                    // response arrives, and a request error surfaces as ExecutionException.
                    RequestQueue queue = RequestManager.getInstance(context.getApplicationContext()).getRequestQueue();
                    RequestFuture<ResponseInterface> future = RequestFuture.newFuture();

                    String endpoint = valrerenContext.getAppPref().getApiUrl().concat("/api/comment/can-process-and-upload-video");
                    List<NameValuePair> basicData = valrerenContext.getBasicData(valrerenContext.getCurrentAppEvent());

                    queue.add(new CanProcessAndUploadVideoRequest(
                            endpoint,
                            token.getAccessToken(),
                            basicData,
                            fileSize,
                            MediaUtils.getDurationSeconds(context, videoUri),
                            MediaUtils.getVideoMimeType(context, videoUri),
                            MediaUtils.getAudioTrackMimeTypes(context, videoUri),
                            MediaUtils.getVideoHeight(context, videoUri),
                            MediaUtils.getVideoWidth(context, videoUri),
                            future,
                            future));

                    // Any status code other than 200 in the response body counts as a refusal and
                    // carries the server's message. The Uri is set in both cases so the listener
                    // knows which video the answer concerns.
                    StatusResponse statusResponse = (StatusResponse) future.get();
                    result.setVideoUri(videoUri);
                    if (statusResponse.status.code != 200) {
                        result.setSuccess(false);
                        result.setErrorMessage(statusResponse.status.message);
                    } else
                        result.setSuccess(true);

                }
            } catch (InterruptedException | ExecutionException | IOException | ApiException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(UploadResult result) {
            super.onPostExecute(result);
            fragment.deliverResult(result);
        }

        /**
         * Cancellation still delivers a result so the fragment removes itself; this form passes a
         * fresh failed result.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            fragment.deliverResult(new UploadResult());
        }

        @Override
        protected void onCancelled(UploadResult result) {
            super.onCancelled(result);
            fragment.deliverResult(result);
        }
    }

    /**
     * Defaults are success false, an empty error message and a null Uri, which is what a failed or
     * cancelled check delivers.
     */
    public static class UploadResult {

        private Uri videoUri;
        private boolean success = false;
        private String errorMessage = "";

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public Uri getVideoUri() {
            return videoUri;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Implemented by the host activity to receive the server's answer on the main thread.
     */
    public interface OnUploadFinishedListener {

        void onFinishCanProcessAndUploadRequest(UploadResult result);
    }

}
