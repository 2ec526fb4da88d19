/*
 * Opens the comment wall from the home screen's drawer entry, first bouncing through login because
 * no user is set yet, then tests posting, attaching, the long-press menu and document downloads
 * against the seeded comments. Row assertions rebuild each row from the adapter, so they see its
 * current data. File and video picks are answered by hand: the attach sheet's option is tapped,
 * any permission request is granted, and the picker's activity-for-result is answered with a
 * content URI whose data or metadata the test registered on Robolectric's shadows. Volley thread
 * counts before and after check that the work reuses the app's one request queue.
 */
package com.valreren.app.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valreren.app.AppTest;
import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.next.documents.DownloadDocumentFileService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * J8, the stand-in event's comment wall as Ana uses it, with the seeded comments c-1 (Ben, image),
 * c-2 (Ana, slides.txt), c-3 (Ben, reply to c-2) and c-4 (Ben, video).
 */
public class CommentWallActivityTest extends AppTest {

    private ActivityController<CommentWallActivity> wallController;
    private CommentWallActivity wall;
    private ListView list;

    @Before
    public void startProviders() throws Exception {
        // As at a process start: the manifest's providers are made, no FileProvider roots cached.
        app.getContentResolver().acquireContentProviderClient("com.valreren.app.com.squareup.picasso").close();
        // FileProvider keeps its roots in a static cache that outlives a single test in the same
        // JVM; a root cached by an earlier test could point at that test's folders, so the cache
        // is cleared.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Clicks the clickable view that holds this text. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The text's own view may be a label inside the clickable row, so the loop climbs to the
        // nearest ancestor with a click listener. If no view holds the text, get(0) throws and the
        // test fails.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    private void openWallAsAna() throws Exception {
        Activity home = installDemoApp();
        tap(home.getWindow().getDecorView(), "Comment wall");
        // Without a user the wall finishes in onCreate (never resumed) and asks for a login.
        Robolectric.buildActivity(CommentWallActivity.class, settle()).create();
        Activity login = start(settle());
        logInAsAna(login);
        tap(home.getWindow().getDecorView(), "Comment wall");
        // The controller is kept so later tests can drive the wall's lifecycle (pause, stop,
        // start, resume).
        wallController = Robolectric.buildActivity(CommentWallActivity.class, settle()).setup();
        wall = wallController.get();
        settle();
        list = wall.findViewById(R.id.list);
        // The four seeded comments c-1 to c-4, in that order.
        assertEquals(4, list.getCount());
    }

    private View row(int position) {
        // A null convertView makes the adapter build a new row on each call, so a row reflects the
        // adapter's data at the moment of the call; rows fetched earlier are not updated.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void send(String message) throws Exception {
        ((EditText) wall.findViewById(R.id.message)).setText(message);
        wall.findViewById(R.id.send).performClick();
        settle();
    }

    /** Picks a file through this option of the attach sheet; returns the request code. */
    private int attach(String option, Uri picked) throws Exception {
        int requestCode = pick(option, picked);
        settle();
        return requestCode;
    }

    /** As attach, up to the moment the picked file comes back to the wall. */
    private int pick(String option, Uri picked) throws Exception {
        wall.findViewById(R.id.attach).performClick();
        settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option);
        // When the option asked for a permission, answering with 0
        // (PackageManager.PERMISSION_GRANTED) lets the flow go on to the picker.
        ShadowActivity.PermissionsRequest asked = shadowOf(wall).getLastRequestedPermission();
        if (asked != null)
            wall.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        // The picker was started for a result; it is answered with RESULT_OK and the picked URI as
        // its data. If no picker was started, picker is null and this throws.
        ShadowActivity.IntentForResult picker = shadowOf(wall).getNextStartedActivityForResult();
        shadowOf(wall).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return picker.requestCode;
    }

    private PopupMenu longPress(View row) {
        // The long-click on the comment body opens the popup; Robolectric's shadow hands back the
        // last popup shown.
        row.findViewById(R.id.body).performLongClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int itemId) {
        // The popup is never really tapped, so its listener is called directly with the item
        // looked up by id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void postsTextWithAFileShownAsItsDocumentRow() throws Exception {
        openWallAsAna();
        // Taken after the wall is open, so any queue the wall itself set up is already counted.
        long threads = volleyThreads();
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/agenda.pdf");
        // Any read of the URI yields these 16 bytes ("%PDF-1.4" is 8, " day two" another 8), which
        // the row later shows as "16 B".
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream("%PDF-1.4 day two".getBytes()));

        ((EditText) wall.findViewById(R.id.message)).setText("Agenda for day two");
        assertEquals(300, attach("Upload a file", picked));

        assertEquals(5, list.getCount());
        View row = row(4);
        assertEquals("Agenda for day two", text(row, R.id.body));
        // Masking with RELATIVE_HORIZONTAL_GRAVITY_MASK keeps only the horizontal part, relative
        // bit included, so END and START compare exactly: Ana's own post lies at the end and Ben's
        // c-1 at the start.
        assertEquals(Gravity.END, ((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.START, ((LinearLayout) row(0)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        View document = row.findViewById(R.id.document_comment_view);
        assertEquals("agenda.pdf", text(document, R.id.file_name));
        assertEquals("16 B", text(document, R.id.size));
        // The poster keeps the picked file, so the row offers it at once and downloads nothing.
        assertEquals(View.VISIBLE, row.findViewById(R.id.download).getVisibility());

        // A YouTube link shows its preview; posts and previews start no request threads of their own.
        send("Recap: https://youtu.be/dQw4w9WgXcQ");
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.videoContainer).getVisibility());
        // Building the row again redraws the preview; the thread count taken afterwards shows this
        // still started no new queue.
        row(5);
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void longPressMenuCopiesRepliesAndOpensOthersProfiles() throws Exception {
        openWallAsAna();
        PopupMenu bens = longPress(row(0));
        choose(bens, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the comment's body on the clipboard; the same popup is then reused for the
        // other two items.
        assertEquals("Great opening keynote!", clipboard.getPrimaryClip().getItemAt(0).getText());
        choose(bens, R.id.open_profile);
        Intent profile = settle();
        assertEquals(AttendeeDetailActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is given the author's attendee id.
        assertEquals("att-2", profile.getStringExtra("id"));

        choose(bens, R.id.response);
        // The reply bar shows "author: body" of the comment being answered.
        assertEquals("Ben Cole: Great opening keynote!", text(list.getRootView(), R.id.reply_text));
        // An empty message posts nothing, and the pending reply stays set, so "Me too" goes out as
        // the reply to c-1.
        send("");
        assertEquals(4, list.getCount());
        send("Me too");

        View reply = row(4);
        assertEquals("Me too", text(reply, R.id.body));
        assertEquals(View.VISIBLE, reply.findViewById(R.id.response_container).getVisibility());
        assertEquals("Ben Cole", text(reply, R.id.response_author_name));
        assertEquals("Great opening keynote!", text(reply, R.id.response_body));
        // Sending the reply closes the reply bar.
        assertEquals(View.GONE, wall.findViewById(R.id.reply_container).getVisibility());
        // On one's own comment the menu hides the profile item.
        assertFalse(longPress(reply).getMenu().findItem(R.id.open_profile).isVisible());
    }

    @Test
    public void refusedVideoShowsTheServersMessage() throws Exception {
        openWallAsAna();

        // The refused video never starts an encode fragment, and the wall keeps its four comments;
        // the server's reason is shown as a toast.
        assertEquals(400, attach("Video", refusedVideo()));

        assertEquals("The video has 25 MB; at most 20 MB can be uploaded", ShadowToast.getTextOfLatestToast());
        assertNull(wall.getSupportFragmentManager().findFragmentByTag("video_encode"));
        assertEquals(4, list.getCount());
    }

    @Test
    public void theVideoAnswerWaitsWhileTheWallIsAway() throws Exception {
        openWallAsAna();
        pick("Video", refusedVideo());
        // Runs the fragment transactions the pick queued, so the fragment exists before the
        // lifecycle moves on.
        wall.getSupportFragmentManager().executePendingTransactions();
        // The wall is paused, stopped and has saved its state before settle lets the server's
        // answer through; the "can_process_video" fragment then holds the answer until the wall is
        // back.
        wallController.pause().stop().saveInstanceState(new Bundle());
        settle();
        assertNotNull(wall.getSupportFragmentManager().findFragmentByTag("can_process_video"));

        wallController.start().resume();
        settle();
        assertEquals("The video has 25 MB; at most 20 MB can be uploaded", ShadowToast.getTextOfLatestToast());
        // After resume the held answer is shown and its fragment removed.
        assertNull(wall.getSupportFragmentManager().findFragmentByTag("can_process_video"));
    }

    /** A 25 MB video in the downloads provider, above the stand-in's limit. */
    private Uri refusedVideo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri video = Uri.parse("content://com.android.providers.downloads.documents/document/demo.mp4");
        shadowOf(app.getContentResolver()).setCursor(video, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public boolean isNull(int column) { return false; }
            // Every column reads as 25L << 20 = 25 × 1,048,576 = 26,214,400 bytes, so whichever
            // size column the app queries, it sees 25 MB.
            public long getLong(int column) { return 25L << 20; }
            public void close() { }
        });
        // Metadata is keyed by the same DataSource the retriever will be given for this URI, so
        // the app reads this duration and 1280×720 size.
        DataSource source = DataSource.toDataSource(app, video);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        return video;
    }

    /** The job scheduler's part: runs the download work off the main thread. */
    private void runDownloadJob() throws Exception {
        DownloadDocumentFileService service = Robolectric.buildService(DownloadDocumentFileService.class).create().get();
        // Looked up with getDeclaredMethod and made accessible so the test can call it whatever
        // its access.
        Method work = DownloadDocumentFileService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // Robolectric's scheduler drops the work item: the same extras again.
        String arg = DownloadDocumentFileService.class.getName() + ".ARG_";
        Intent intent = new Intent().putExtra(arg + "APP_NAME", "valreren.db").putExtra(arg + "ACCESS_TOKEN",
                ValrerenContext.getInstance().getApiManager().getClient().getAccessToken().getAccessToken());
        // The work runs on its own thread while the main looper is idled in 50 ms steps, so
        // anything it posts to the main thread runs meanwhile. Exceptions from invoke are
        // swallowed; a failed run shows up in the assertions after it.
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service, intent);
            } catch (ReflectiveOperationException ignored) {
            }
        });
        worker.start();
        while (worker.isAlive())
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        settle();
    }

    @Test
    public void documentDownloadsOnTapShowingItsStateThenOpens() throws Exception {
        openWallAsAna();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the connection can be restored after the offline tap.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        row(1).findViewById(R.id.document_comment_view).performClick();
        settle();
        assertEquals(app.getString(R.string.error_no_connection), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        // Offline, the tap only shows the no-connection alert and schedules no download job.
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        row(1).findViewById(R.id.document_comment_view).performClick();
        settle();
        assertNotNull(jobs.getPendingJob(DownloadDocumentFileService.JOB_ID));
        // While the job is pending the row shows a progress bar.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.progress_bar).getVisibility());
        long threads = volleyThreads();
        runDownloadJob();
        assertEquals(threads, volleyThreads());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.download).getVisibility());
        // The file is saved under the files folder as documents/<comment id>.<extension>.
        assertTrue(new File(app.getFilesDir(), "documents/c-2.txt").length() > 0);

        row(1).findViewById(R.id.document_comment_view).performClick();
        // Once downloaded, a tap opens the file at once: the viewer intent is already started,
        // with no settle.
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("text/plain", viewer.getType());
        // The content resolver resolves the type through the app's FileProvider, which needs the
        // roots rebuilt after the @Before cleared its cache; the URI maps the files folder under
        // the path "files".
        assertEquals("text/plain", app.getContentResolver().getType(viewer.getData()));
        assertEquals("content://com.valreren.app.provider/files/documents/c-2.txt", viewer.getData().toString());
    }
}
