package com.valreren.app.utils.image.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.utils.algorithm.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a remote image in an ImageView through a per-event file cache (cacheDir/bitmaps/<event>/
 * <md5 of url>): isCached() shows a cached copy at once; otherwise running the task downloads,
 * stores and shows it.
 */
public class BitmapCacheTask extends AsyncTask<Void, Void, Bitmap> {

    private final ImageView imageView;
    private final String url;
    private final File file;

    public BitmapCacheTask(Context context, ImageView imageView, String url, String appEventId) {
        this.imageView = imageView;
        this.url = url;
        this.file = new File(new File(context.getCacheDir(), "bitmaps/" + appEventId), Md5.md5(url != null ? url : ""));
    }

    /**
     * True when a cached copy exists; it is then already set on the view.
     */
    public boolean isCached() {
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        return bitmap != null;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            // Something that is not an image is not kept.
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null && imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
