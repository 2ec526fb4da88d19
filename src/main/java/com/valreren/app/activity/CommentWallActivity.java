/*
 * Loads and posts comments through apiTaskFragment, and the results come back in onTaskFinished.
 * Every send path ends in post, which reads the message field and responseTo at the moment it is
 * called. Attachments arrive in onActivityResult: photos and files are posted at once, while a
 * video goes through the server check, onFinishCanProcessAndUploadRequest, VideoEncodeDialog and
 * onVideoEncoded before it reaches post. The download receiver is registered in onResume and
 * unregistered in onPause, so it listens only while the screen is in the foreground.
 */
package com.valreren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.adapter.CommentsListAdapter;
import com.valreren.app.api.ApiCreateCommentTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.Comment;
import com.valreren.app.next.app.section.comment_wall.CanProcessAndUploadVideoRequestFragment;
import com.valreren.app.next.app.section.comment_wall.UploadOptionsSheet;
import com.valreren.app.next.documents.DownloadDocumentFileService;
import com.valreren.app.parser.CommentCreateParser;
import com.valreren.app.video.VideoEncodeDialog;

import java.io.File;
import java.util.List;

/**
 * Comment wall of the current event (section type comments_wall). It lists the comments loaded
 * from the server (task 10) and posts the typed text, optionally as a reply, and the attachments
 * chosen in UploadOptionsSheet (request codes 100 camera, 200 gallery, 300 file, 400 video)
 * through ApiCreateCommentTask (task 9). A video is first checked with the server
 * (CanProcessAndUploadVideoRequestFragment) and transcoded (VideoEncodeDialog). Document rows are
 * redrawn when DownloadDocumentFileService reports a download. The rows need the user's
 * attendee, so without a logged-in user the wall leads to LoginActivity.
 */
public class CommentWallActivity extends ValrerenDrawerActivity implements CommentsListAdapter.ResponseListener,
        CanProcessAndUploadVideoRequestFragment.OnUploadFinishedListener, VideoEncodeDialog.OnVideoEncodedListener {

    private CommentsListAdapter adapter;
    private EditText message;
    private View replyContainer;
    private TextView replyText;
    /**
     * Comment that the next post answers; null makes a top-level comment. It is written only in
     * setResponseTo, which keeps the reply bar in step with it.
     */
    private Comment responseTo;

    /**
     * Redraws the rows when a document download ends, whether it succeeded or failed, so each row
     * can show the file's current state.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_comment_wall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips all view setup, so the adapter and the view fields stay unset on
        // this path.
        if (!valrerenContext.getUserManager().getUser().getLogged()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        adapter = new CommentsListAdapter(this, getTitle().toString());
        adapter.setResponseListener(this);
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        message = findViewById(R.id.message);
        replyContainer = findViewById(R.id.reply_container);
        replyText = findViewById(R.id.reply_text);
        findViewById(R.id.reply_cancel).setOnClickListener(v -> setResponseTo(null));
        findViewById(R.id.attach).setOnClickListener(v -> UploadOptionsSheet.newInstance().show(getSupportFragmentManager(), "upload_options"));
        findViewById(R.id.send).setOnClickListener(v -> {
            // An empty text field sends nothing here. Attachments are posted from onActivityResult
            // whatever the field holds, so they can go with empty text.
            if (message.length() > 0)
                post(null, null, null);
        });
        // The loaded comments arrive later in onTaskFinished as task 10.
        apiTaskFragment.loadComments(valrerenContext.getCurrentAppEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(DownloadDocumentFileService.ACTION_FILE_DOWNLOADED);
        filter.addAction(DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR);
        // Success and error broadcasts share one filter because both lead to the same redraw.
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Sends the typed text, as a reply when one is chosen, with at most one attachment.
     */
    private void post(File image, Uri file, Uri video) {
        ManagerTask managerTask = valrerenContext.getManagerTask();
        // The reply target is read here, so a reply chosen after typing still applies; only the
        // chosen comment's id is sent.
        managerTask.addTask(new ApiCreateCommentTask(apiTaskFragment, UiUtils.getDatabaseName(), valrerenContext.getCurrentAppEvent(),
                message.getText().toString(), null, image, file, video, null, responseTo != null ? responseTo.id : null));
        managerTask.launch();
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        // An error from any task goes to the base handler and leaves the list, the text field and
        // the reply target as they were.
        if (e != null) {
            super.onTaskFinished(taskId, data, e);
            return;
        }
        if (taskId == 10) {
            adapter.addItems((List<?>) data);
        } else if (taskId == 9) {
            // The new comment is added, and only then are the text and the reply target cleared,
            // so a failed post keeps what the user typed.
            adapter.addItem(((CommentCreateParser) data).getComment());
            message.setText(null);
            setResponseTo(null);
        }
        // Runs after any task that finished without an error, including task ids other than 9 and
        // 10.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponseMessage(Comment comment) {
        setResponseTo(comment);
    }

    private void setResponseTo(Comment comment) {
        responseTo = comment;
        // The reply bar is hidden for null and shown with "author: body" otherwise.
        replyContainer.setVisibility(comment == null ? View.GONE : View.VISIBLE);
        if (comment != null)
            replyText.setText(comment.author.name + ": " + comment.body);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker does nothing, and data is read only after this check.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 100:
            case 200:
                // The camera (100) writes to the temp file from
                // ValrerenSelectPhotoActivity.getTempFile, so its Uri is built from that file; the
                // gallery (200) returns its Uri in the result Intent.
                Uri photoUri = requestCode == 100 ? Uri.fromFile(ValrerenSelectPhotoActivity.getTempFile(this)) : data.getData();
                File photo = ValrerenSelectPhotoActivity.savePhoto(this, photoUri);
                // savePhoto can return null, and then nothing is posted.
                if (photo != null)
                    post(photo, null, null);
                break;
            case 300:
                // A picked file is posted as it is, without the server check that videos get.
                post(null, data.getData(), null);
                break;
            case 400:
                // Nothing is posted yet: the check fragment reports back to
                // onFinishCanProcessAndUploadRequest.
                CanProcessAndUploadVideoRequestFragment.newInstance(data.getData()).show(getSupportFragmentManager(), "can_process_video");
                break;
        }
    }

    @Override
    public void onFinishCanProcessAndUploadRequest(CanProcessAndUploadVideoRequestFragment.UploadResult result) {
        // When the server's error message is empty, the generic refusal text is shown instead.
        if (result.isSuccess())
            VideoEncodeDialog.newInstance(result.getVideoUri()).show(getSupportFragmentManager(), "video_encode");
        else
            Toast.makeText(this, result.getErrorMessage().isEmpty() ? getString(R.string.scr_video_refused) : result.getErrorMessage(),
                    Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoEncoded(Uri uri) {
        // Only the encoded Uri is uploaded, never the originally picked video.
        post(null, null, uri);
    }
}
