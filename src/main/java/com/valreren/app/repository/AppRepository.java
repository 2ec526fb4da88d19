package com.valreren.app.repository;

import android.database.Cursor;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.j256.ormlite.stmt.SelectArg;

/**
 * Downloaded apps of the container.
 */
public class AppRepository extends BaseRepository<App> {

    public AppRepository(DatabaseHelper helper) {
        super(helper, App.class);
    }

    /**
     * The apps the user downloaded by code, last opened first. The caller closes the cursor.
     */
    public Cursor findMyApps() {
        return helper.getReadableDatabase().query("app", null, "downloaded_by_code = 1", null, null, null, "last_opened DESC");
    }

    /**
     * The app stored under this app name, or null.
     */
    public App findOneByName(String appName) {
        return call(() -> dao.queryBuilder().where().eq("name", new SelectArg(appName)).queryForFirst());
    }
}
