/*
 * Keeps one ORMLite helper per database name for the whole process and offers two lookups on it: a
 * document by id, and the ids of notifications marked read. The table setup comes from the
 * ormlite_config raw resource, and the version comes from com.valreren.app.helper.DatabaseHelper.
 * Because close does nothing, a helper once made stays open and is handed out again.
 */
package com.valreren.app.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.R;
import com.valreren.app.model.NotificationStatus;
import com.valreren.app.next.documents.DocumentFile;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Keyed by database name. Entries are never removed, so a name keeps mapping to the same
     * helper for the life of the process.
     */
    private static HashMap<String, DatabaseHelper> instances = new HashMap<>();

    private DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, com.valreren.app.helper.DatabaseHelper.DATABASE_VERSION, R.raw.ormlite_config);
    }

    public static synchronized DatabaseHelper getInstance(Context context, String databaseName) {
        if(!instances.containsKey(databaseName)){
            // Built on the application context so the cached helper does not hold on to the
            // caller's activity.
            instances.put(databaseName, new DatabaseHelper(context.getApplicationContext(), databaseName));
        }
        return instances.get(databaseName);
    }

    /**
     * Callers close the helper when done, but it is shared by everyone who got it from
     * getInstance (the list binding rows, the download service): the database stays open.
     */
    @Override
    public void close() {
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {


    }

    public DocumentFile getDocumentById(String documentId) throws SQLException {
        return getDao(DocumentFile.class)
            .queryBuilder()
            .where()
            .eq("id", documentId)
            .queryForFirst();
    }

    public ArrayList<String> getReadNotificationIds() throws SQLException {
        List<NotificationStatus> notificationStatuses = getDao(NotificationStatus.class)
            .queryBuilder()
            .where()
            .eq("read", true)
            .query();

        ArrayList<String> ids = new ArrayList<String>();
        // Keeps the query order and any duplicates; with no read rows the result is an empty list,
        // not null.
        for (NotificationStatus notificationStatus : notificationStatuses) {
            ids.add(notificationStatus.notificationId);
        }

        return ids;
    }
}
