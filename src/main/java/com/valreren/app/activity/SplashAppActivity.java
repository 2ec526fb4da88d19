package com.valreren.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Re-entry point after Tools.sessionExpired wiped the session: started on a cleared task (with
 * "EXIT"), it leaves the old session's screens behind and runs the launch flow again from
 * MainActivity.
 */
public class SplashAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
