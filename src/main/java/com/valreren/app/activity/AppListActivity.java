package com.valreren.app.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps already downloaded to the device (AppRepository.findMyApps), shown when an app cannot
 * be opened offline; a tap opens that app through MainActivity's "load_app" extra.
 */
public class AppListActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Each row is {title, app name}.
        List<String[]> apps = new ArrayList<>();
        try (Cursor cursor = valrerenContext.getDatabaseManager().getAppRepository().findMyApps()) {
            while (cursor.moveToNext())
                apps.add(new String[]{cursor.getString(cursor.getColumnIndex("title")), cursor.getString(cursor.getColumnIndex("name"))});
        }
        showList(apps, item -> new String[]{((String[]) item)[0], null}, (parent, view, position, id) -> {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("load_app", ((String[]) parent.getItemAtPosition(position))[1])
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        });
    }
}
