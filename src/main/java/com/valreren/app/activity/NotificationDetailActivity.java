/*
 * Sets the generic fragment layout and passes the whole extras Bundle, "id" included, to a new
 * NotificationDetailFragment through showFragment; this activity reads no extra itself.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.NotificationDetailFragment;

/**
 * Hosts NotificationDetailFragment for the notification of the "id" extra.
 */
public class NotificationDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        showFragment(new NotificationDetailFragment(), getIntent().getExtras());
    }
}
