/*
 * Downloads, one at a time on a background worker, every DocumentFile row still marked as not
 * downloaded in the named app's database. startDownload enqueues the job with the app name and
 * access token, unless a job with JOB_ID is pending or the service is already running.
 * onHandleWork then loops: it queries the first undownloaded row, fetches its URL with a blocking
 * POST through the shared Volley queue, saves the bytes and marks the row downloaded. Each outcome
 * is broadcast with the document id, and a failed row is deleted so the loop can move on.
 */
package com.valreren.app.next.documents;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.valreren.app.helpers.DatabaseHelper;
import com.valreren.app.helpers.RequestManager;
import com.valreren.app.helpers.UiUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class DownloadDocumentFileService extends JobIntentService {

    /**
     * enqueueWork and the pending-job check in startDownload both use this id, so they must stay
     * the same value.
     */
    public static final int JOB_ID = 1001;

    public static final String ACTION_FILE_DOWNLOADED = "com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED";
    public static final String ACTION_FILE_DOWNLOADED_ERROR = "com.valreren.app.next.documents.DownloadDocumentFileService.ACTION_FILE_DOWNLOADED_ERROR";
    public static final String EXTRA_DOCUMENT_ID = "com.valreren.app.next.documents.DownloadDocumentFileService.EXTRA_DOCUMENT_ID";

    /**
     * The argument keys are private, so startDownload is the only place that builds the extras
     * onHandleWork reads.
     */
    private static final String ARG_APP_NAME = "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_APP_NAME";
    private static final String ARG_ACCESS_TOKEN = "com.valreren.app.next.documents.DownloadDocumentFileService.ARG_ACCESS_TOKEN";

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, DownloadDocumentFileService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String appName = intent.getStringExtra(ARG_APP_NAME);
        String accessToken = intent.getStringExtra(ARG_ACCESS_TOKEN);

        Dao<DocumentFile, String> fileDao = null;
        // The helper is opened per app name and closed at the end of onHandleWork, whether or not
        // getting the DAO succeeded.
        OrmLiteSqliteOpenHelper database = DatabaseHelper.getInstance(this, appName);
        try {
            fileDao = database.getDao(DocumentFile.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (fileDao != null) {
            try {
                DocumentFile document;
                // The loop ends only when the query finds no row. Each pass either marks its row
                // downloaded or deletes it, so the same row is not returned again. A SQLException
                // from any query, update or delete ends the whole run.
                do {
                    document = fileDao.queryBuilder().where()
                            .eq("downloaded", false)
                            .queryForFirst();
                    if (document != null) {
                        try {
                            // The app's one request queue, not a new one with its own threads.
                            RequestQueue requestQueue = RequestManager.getInstance(getApplicationContext()).getRequestQueue();
                            RequestFuture<byte[]> future = RequestFuture.newFuture();

                            // The future serves as both the success and the error listener, so
                            // future.get returns the body bytes or throws ExecutionException
                            // wrapping the Volley error.
                            DocumentDownloadRequest request = new DocumentDownloadRequest(Request.Method.POST, document.getUrl(), future, future, accessToken);
                            requestQueue.add(request);

                            // This blocks the worker thread until the response arrives.
                            // onHandleWork runs off the main thread, so waiting here is allowed.
                            byte[] content = future.get();
                            DocumentFile.save(this, document, content);
                            document.setDownloaded(true);
                            // The row is marked downloaded only after save returns. If save throws
                            // IOException, the catch block deletes the row instead.
                            fileDao.createOrUpdate(document);

                            Intent bcast = new Intent();
                            bcast.putExtra(EXTRA_DOCUMENT_ID, document.getId());
                            bcast.setAction(ACTION_FILE_DOWNLOADED);
                            sendBroadcast(bcast);
                        } catch (InterruptedException | ExecutionException | IOException e) {
                            e.printStackTrace();
                            Intent bcast = new Intent();
                            bcast.putExtra(EXTRA_DOCUMENT_ID, document.getId());
                            bcast.setAction(ACTION_FILE_DOWNLOADED_ERROR);
                            sendBroadcast(bcast);

                            // Without this delete, the next query would return the same failed row
                            // and retry it without end.
                            fileDao.delete(document);
                        }
                    }
                } while(document != null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        database.close();
    }

    public static void startDownload(Context context, String appName, String accessToken) {
        boolean canStartService = true;
        // The pending-job check runs only on API 21 and above, where JobScheduler exists. On older
        // versions only the running-service check applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            canStartService = !UiUtils.isJobPending(context, JOB_ID);
        }

        canStartService = canStartService && !UiUtils.isServiceRunning(context, DownloadDocumentFileService.class);

        if (canStartService) {
            Intent serviceIntent = new Intent();
            serviceIntent.putExtra(DownloadDocumentFileService.ARG_APP_NAME, appName);
            serviceIntent.putExtra(DownloadDocumentFileService.ARG_ACCESS_TOKEN, accessToken);
            // Enqueuing with the application context avoids holding the caller. requireNonNull
            // makes a null context fail at once with NullPointerException.
            DownloadDocumentFileService.enqueue(Objects.requireNonNull(context).getApplicationContext(), serviceIntent);
        }
    }
}
