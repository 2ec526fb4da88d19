/*
 * Looks up the attendee by the "id" extra before setting any layout, so a missing row closes the
 * screen without drawing it. Otherwise it fills the shared detail layout and loads the photo
 * through ImageDownloader with the current event and the attendee-list photo config.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.Attendee;
import com.valreren.app.utils.ImageDownloader;

/**
 * Profile of the attendee of the "id" extra: photo, name and "company - title".
 */
public class AttendeeDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Attendee attendee = valrerenContext.getDatabaseManager().getAttendeeRepository().findOneById(getIntent().getStringExtra("id"));
        if (attendee == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_detail);
        setTitle(attendee.name);
        new ImageDownloader().download(attendee.getPhotoObject().list, (ImageView) findViewById(R.id.image),
                valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
        ((TextView) findViewById(R.id.title)).setText(attendee.name);
        // The separator is added only when there is a company: company X with title Y gives "X -
        // Y", no company gives just "Y", and neither gives an empty subtitle.
        String company = attendee.company != null ? attendee.company + " - " : "";
        ((TextView) findViewById(R.id.subtitle)).setText(company + (attendee.title != null ? attendee.title : ""));
    }
}
