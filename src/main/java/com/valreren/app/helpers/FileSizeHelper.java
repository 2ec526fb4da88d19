package com.valreren.app.helpers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.IOException;

/**
 * Byte size of the content behind a Uri.
 */
public class FileSizeHelper {

    /**
     * The provider's SIZE column first; when it has none, the length of the opened file
     * (-1 when even that is unknown).
     */
    public static long getFileSize(Context context, Uri uri) throws IOException {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        try (AssetFileDescriptor descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            return descriptor != null ? descriptor.getLength() : -1;
        }
    }
}
