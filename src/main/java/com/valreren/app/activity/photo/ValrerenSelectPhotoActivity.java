package com.valreren.app.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.valreren.app.utils.BitmapTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The photo files of the comment wall's camera and gallery choices (the pickers themselves are
 * started by UploadOptionsSheet on its host). getTempFile is the fixed file the camera writes to,
 * in the cache dir shared through the FileProvider "<package>.provider"; savePhoto turns a taken
 * or picked photo into an upright, size-limited JPEG in that same file, which is what gets
 * uploaded.
 */
public class ValrerenSelectPhotoActivity {

    public static File getTempFile(Context context) {
        return new File(context.getCacheDir(), "photo.jpg");
    }

    /**
     * Reads the photo at uri scaled down (BitmapTools.getBitmapMaxSizeFromPath), turns it by its
     * EXIF orientation and writes it to the temp file. Null when the photo cannot be read.
     */
    public static File savePhoto(Context context, Uri uri) {
        Bitmap bitmap = BitmapTools.getBitmapMaxSizeFromPath(context.getContentResolver(), uri, 1200 * 1000);
        if (bitmap == null)
            return null;
        File file = getTempFile(context);
        try {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapTools.rotateBitmap(bitmap, new ExifInterface(in).getRotationDegrees());
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
