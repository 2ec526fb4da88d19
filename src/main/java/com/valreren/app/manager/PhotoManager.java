package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.helpers.UiUtils;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Image sizes of the screens that show photos, and a per-event disk cache of downloaded images
 * (files/install/files/&lt;event id or "global"&gt;/images/&lt;md5 of the URL&gt;).
 */
public class PhotoManager extends BaseManager {

    public PhotoManager(Context context) {
        super(context);
    }

    public PhotoConfig getExhibitorDetailConfig() {
        return new PhotoConfig(UiUtils.dpToPx(context, 120), UiUtils.dpToPx(context, 120), false);
    }

    public PhotoConfig getAttendeeListConfig() {
        return new PhotoConfig(UiUtils.dpToPx(context, 48), UiUtils.dpToPx(context, 48), true);
    }

    public PhotoConfig getUserDrawerConfig() {
        return new PhotoConfig(UiUtils.dpToPx(context, 64), UiUtils.dpToPx(context, 64), true);
    }

    public boolean hasPhoto(String url, AppEvent appEvent) {
        return url != null && getCacheFile(url, appEvent).exists();
    }

    public Bitmap getBitMapCache(String url, AppEvent appEvent) {
        return BitmapFactory.decodeFile(getCacheFile(url, appEvent).getPath());
    }

    /**
     * Downloads the image in the background, keeps it in the cache and then shows it in view.
     */
    public void setBitMapInImageViewFromUrl(final ImageView view, final String url, final AppEvent appEvent) {
        if (url == null) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                File file = getCacheFile(url, appEvent);
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    file.delete();
                    Tools.logExceptionMessage(e);
                    return null;
                }
                return BitmapFactory.decodeFile(file.getPath());
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private File getCacheFile(String url, AppEvent appEvent) {
        String folder = "install/files/" + (appEvent == null ? "global" : appEvent.id) + "/images";
        return new File(new File(context.getFilesDir(), folder), Tools.md5(url));
    }
}
