package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.App;

/**
 * Store page of the app found by its code (the "id" extra, the App row task 42 stored): its
 * splash image and title, and the button that downloads and opens it through MainActivity's
 * "load_app" extra.
 */
public class AppDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = valrerenContext.getDatabaseManager().getAppRepository().findOneById(getIntent().getStringExtra("id"));
        if (app == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_detail);
        setTitle(app.title);
        Glide.with(this).load(app.splash).into((ImageView) findViewById(R.id.image));
        ((TextView) findViewById(R.id.title)).setText(app.title);
        Button open = shown(R.id.action);
        open.setText(R.string.scr_open_app);
        open.setOnClickListener(v -> startActivity(new Intent(this, MainActivity.class)
                .putExtra("load_app", app.name)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }
}
