/*
 * Sets the generic fragment layout and passes the whole extras Bundle, "id" included, to a new
 * ExhibitorDetailFragment through showFragment; this activity reads no extra itself.
 */
package com.valreren.app.activity;

import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.fragment.ExhibitorDetailFragment;

/**
 * Hosts ExhibitorDetailFragment for the exhibitor of the "id" extra.
 */
public class ExhibitorDetailActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        showFragment(new ExhibitorDetailFragment(), getIntent().getExtras());
    }
}
