package com.valreren.app.next.documents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.valreren.app.model.Comment;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A comment-wall file kept on the device. Its id is the comment id; local_uri points at the copy
 * in the app's files once it is downloaded (or saved from the picked file when it was posted).
 */
@DatabaseTable(tableName = "next_document_file")
public class DocumentFile {

    @DatabaseField(id = true, columnName = "id")
    private String id;
    @DatabaseField
    private String url;
    @DatabaseField
    private String mime;
    @DatabaseField
    private String extension;
    @DatabaseField
    private String original_name;
    @DatabaseField
    private String local_uri;
    @DatabaseField(columnDefinition = "SMALLINT DEFAULT 0")
    private boolean downloaded;

    /**
     * Takes the id from the comment and the rest from its file.
     */
    public void hydrate(Comment comment) {
        Comment.File file = comment.getFile();
        this.id = comment.id;
        this.url = file.getUrl();
        this.extension = file.getExtension();
        this.original_name = file.getFilename();
        this.mime = file.getMime() != null ? file.getMime()
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * Copies the content at uri (e.g. the file picked for a new comment) into app storage.
     */
    public static void save(Context context, DocumentFile documentFile, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(localFile(context, documentFile))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Writes downloaded bytes into app storage.
     */
    public static void save(Context context, DocumentFile documentFile, byte[] content) throws IOException {
        try (OutputStream out = new FileOutputStream(localFile(context, documentFile))) {
            out.write(content);
        }
    }

    /**
     * Opens the local copy with an outside viewer for its mime type. Throws
     * ActivityNotFoundException when no app can open it and FileNotFoundException when the copy
     * is gone.
     */
    public static void openFile(Context context, DocumentFile documentFile) throws FileNotFoundException {
        File file = documentFile.local_uri == null ? null : new File(Uri.parse(documentFile.local_uri).getPath());
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(documentFile.original_name);
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, documentFile.mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * The file the document is stored in (files/documents/<id>.<extension>); sets local_uri.
     */
    private static File localFile(Context context, DocumentFile documentFile) {
        File dir = new File(context.getFilesDir(), "documents");
        dir.mkdirs();
        String name = documentFile.extension == null ? documentFile.id : documentFile.id + "." + documentFile.extension;
        File file = new File(dir, name);
        documentFile.local_uri = Uri.fromFile(file).toString();
        return file;
    }
}
