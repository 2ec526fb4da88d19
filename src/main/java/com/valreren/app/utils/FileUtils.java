/*
 * File helpers: copying through FileChannels, Base64-encoding a whole file, turning a content URI
 * into a filesystem path through MediaStore, returning the app's external files directory, and
 * opening a document in another app. Opening asks the document manager for the local file, guesses
 * the MIME type from the extension, and sends a VIEW intent with a FileProvider URI. If any step
 * throws, it shows an alert naming the file instead.
 */
package com.valreren.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Document;
import com.valreren.app.model.Openable;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null,outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    public static String fileToBase64(File file) throws IOException {
        try (FileInputStream imageInFile = new FileInputStream(file)) {
            // The buffer size comes from the file length read at open time, and readFully throws
            // EOFException if fewer bytes are there. NO_WRAP gives one line with no newlines.
            byte fileData[] = new byte[(int) file.length()];
            new DataInputStream(imageInFile).readFully(fileData);

            return Base64.encodeToString(fileData,Base64.NO_WRAP);
        }
    }

    /**
     * Returns the DATA column of the first row. It falls back to the URI's own path when there is
     * no cursor, no row or a null value. getColumnIndexOrThrow throws IllegalArgumentException if
     * the column is missing.
     */
    public static String getPathFromURI(Activity activity, Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        } else {
            // managedQuery is used only below Honeycomb, where ContentResolver.query is not taken.
            cursor = activity.managedQuery(contentUri, proj, null, null, null);
        }

        if(cursor == null) {
            return contentUri.getPath();
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (cursor.moveToFirst())
            res = cursor.getString(column_index);
        cursor.close();

        if (res == null) {
            res = contentUri.getPath();
        }

        return res;
    }

    public static File getRootFiles(Context context) {
        // getExternalFilesDir returns null when shared storage is not available.
        return context.getExternalFilesDir(null);
    }

    /**
     * A Document is passed on as an Openable, so both entry points share one code path.
     */
    public static void startActivityFromDocument(Context context, Document document) {
        startActivityFromOpenable(context, document);
    }

    public static void startActivityFromOpenable(final Context context, Openable openable) {
        try {
            String extension = openable.getExtension();
            File file = ValrerenContext.getInstance(context).getDocumentManager().getFilePath(openable.url(), openable.getSuffix());
            Tools.debugMessage(context, "file downloaded " + openable.filename());
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The MIME type is null for an extension MimeTypeMap does not know, and the intent
            // then has a URI with no type.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

            intent.setDataAndType(uri, mime);
            // setFlags replaces all flags with the read grant, which lets the receiving app open
            // the FileProvider URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {

            UITools.alertUser(
                    context,
                    String.format(context.getString(R.string.warning_missing_program_to_open_file), openable.filename()),
                    true, null, null);

        }
    }
}
