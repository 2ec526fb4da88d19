package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.utils.Tools;

import java.io.File;

/**
 * Where downloaded documents live: one file per document URL under the app's files folder.
 */
public class DocumentManager extends BaseManager {

    public DocumentManager(Context context) {
        super(context);
    }

    /**
     * The local file for the document at url (named by the URL's MD5 plus suffix); its folder is
     * created when missing.
     */
    public File getFilePath(String url, String suffix) {
        File root = context.getExternalFilesDir(null);
        File folder = new File(root != null ? root : context.getFilesDir(), "documents");
        folder.mkdirs();
        return new File(folder, Tools.md5(url) + (suffix != null ? suffix : ""));
    }
}
