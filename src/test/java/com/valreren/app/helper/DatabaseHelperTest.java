/*
 * Checks DatabaseHelper's schema and upgrades. A fresh database and one upgraded from version 39
 * must both reach version 43 with identical tables, indexes, columns, types and defaults. An old
 * upgrade step must still build the category table the current schema has, and eraseTables must
 * empty every table. schema is the comparison key, mapping each lower-cased table or index name to
 * the sorted set of its columns.
 */
package com.valreren.app.helper;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.valreren.app.AppTest;

import org.junit.Test;

import java.util.TreeMap;
import java.util.TreeSet;

public class DatabaseHelperTest extends AppTest {

    /** Each table and index of db by name, with its columns' names, types and defaults. */
    static TreeMap<String, String> schema(SQLiteDatabase db) {
        TreeMap<String, String> schema = new TreeMap<>();
        // Names starting with sqlite are internal and skipped; tables and indexes are both listed.
        Cursor items = db.rawQuery("select name from sqlite_master where name not like 'sqlite%'", null);
        while (items.moveToNext()) {
            TreeSet<String> columns = new TreeSet<>();
            Cursor info = db.rawQuery("pragma table_info(`" + items.getString(0) + "`)", null);
            while (info.moveToNext())
                columns.add(info.getString(1) + " " + info.getString(2) + " " + info.getString(4));
            info.close();
            // Names are lower-cased, so a difference in case between a fresh and an upgraded
            // database does not count.
            schema.put(items.getString(0).toLowerCase(), columns.toString());
        }
        items.close();
        return schema;
    }

    @Test
    public void freshAndVersion39DatabasesEndWithTheSameWholeSchema() {
        app.deleteDatabase("valreren.db");
        SQLiteDatabase fresh = new DatabaseHelper(app).getWritableDatabase();
        // 39 tables, not counting Android's metadata table and SQLite's sequence table.
        assertEquals(39, DatabaseUtils.longForQuery(fresh, "select count(*) from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null));
        TreeMap<String, String> want = schema(fresh);
        // Confirms that indexes are part of what gets compared.
        assertTrue(want.containsKey("attendee_event_unique_key"));

        // Version 39: the fresh schema less what steps 40 to 43 add.
        Cursor items = fresh.rawQuery("select sql from sqlite_master where sql not null and name not like 'sqlite%' and tbl_name not in ('android_metadata', 'note', 'next_document_file')", null);
        app.deleteDatabase("valreren.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("valreren.db"), null);
        while (items.moveToNext())
            old.execSQL(items.getString(0).replaceAll("`(notes_enabled|comment_wall_document_max_size_bytes|stream_html|isRead)` [^,]*, ", ""));
        items.close();
        // An existing app row lets the check below see the value the upgrade gives notes_enabled
        // on old data.
        old.execSQL("insert into app (_id, name) values ('101', 'valrerendemo')");
        old.setVersion(39);
        old.close();

        SQLiteDatabase upgraded = new DatabaseHelper(app).getWritableDatabase();
        assertEquals(43, upgraded.getVersion());
        assertEquals(want, schema(upgraded));
        // The added column holds 0 on the row that existed before the upgrade.
        assertEquals("0", DatabaseUtils.stringForQuery(upgraded, "select notes_enabled from app", null));
    }

    /** From version 5, step 6 makes the category table of its day, to which step 21 adds the colour. */
    @Test
    public void categoryMadeByStep6TakesItsColourInStep21() {
        app.deleteDatabase("valreren.db");
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        String category = schema(db).get("category");
        // The current category definition is kept, then the tables are dropped so the steps create
        // them again, with agendaitem left as a single _id column.
        db.execSQL("drop table category");
        db.execSQL("drop table communication");
        db.execSQL("drop table agendaitem");
        db.execSQL("create table agendaitem (_id VARCHAR)");
        // Only steps 6 and 21 run, called directly, with every step between them skipped.
        helper.onUpgrade(db, helper.getConnectionSource(), 5, 6);
        helper.onUpgrade(db, helper.getConnectionSource(), 20, 21);
        assertEquals(category, schema(db).get("category"));
    }

    @Test
    public void eraseTablesEmptiesEveryTable() throws Exception {
        installDemoApp();
        DatabaseHelper helper = new DatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(DatabaseUtils.queryNumEntries(db, "exhibitor") > 0);
        helper.eraseTables();
        Cursor tables = db.rawQuery("select name from sqlite_master where type = 'table' and name not in ('android_metadata', 'sqlite_sequence')", null);
        while (tables.moveToNext())
            assertEquals(tables.getString(0), 0, DatabaseUtils.queryNumEntries(db, tables.getString(0)));
        tables.close();
        // Erasing empties the rows but keeps the version at 43.
        assertEquals(43, db.getVersion());
    }
}
