/*
 * Shows the app's splash image and makes sure a headless ApiTaskFragment exists. On every
 * onPostResume of an installed app, it fills in a missing database version, waits about one second
 * on a background task and then calls launchApp. launchApp chooses the events screens in
 * multi-event mode, or HomeActivity otherwise, and forwards any notification extras. A successful
 * task id 0 reported by the fragment also leads to launchApp.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.manager.UserManager;
import com.valreren.app.service.Notification;

public class SplashActivity extends FragmentActivity implements ApiTaskFragmentListener {

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    ImageView splash;

    // Task fragment tag
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    // API task fragment
    protected ApiTaskFragment apiTaskFragment;

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        splash = (ImageView) findViewById(R.id.splash);

        // The app or its splash value may be null, in which case the image view keeps its layout
        // default.
        if (splash != null && valrerenContext.getApp() != null && valrerenContext.getApp().splash != null)
            Glide.with(this).load(valrerenContext.getApp().splash).into(splash);

        FragmentManager fm = getSupportFragmentManager();
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        // Same tag-based reuse as MainActivity, so recreation does not add a duplicate fragment.
        if(apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        AppPreferences appPref = valrerenContext.getAppPref();

        if (appPref.config.installed){

            // Only a missing version is set to 43; an existing stored version is left unchanged.
            if (appPref.config.databaseVersion == null) {

                appPref.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;

                appPref.save();

            }

            // Sleeps 1000 ms off the main thread; onPostExecute runs on the UI thread, where
            // launchApp can start the next activity.
            AsyncTask delayTask = new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] objects) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);

                    launchApp();
                }

            };

            delayTask.execute();
        }
    }

    private void launchApp() {
        // The delayed task of each resume and task 0 may all call this; only the first launches.
        if (isFinishing())
            return;

        Intent intent;
        // Multi-event mode goes to MyEventsActivity when events are downloaded. Otherwise the
        // config flag chooses between AllEventsActivity (false) and EnterCodeEventActivity (true).
        if (valrerenContext.isMultiEvent()) {

            if (valrerenContext.getAppEventManager().hasEventsDownloaded()) {
                // Go to my events activity
                intent = new Intent(SplashActivity.this, MyEventsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // Ask for an event code only if configured
                if (!valrerenContext.getConfigBoolean("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
                    // Go to all events activity
                    intent = new Intent(SplashActivity.this, AllEventsActivity.class);
                } else {
                    // Go to enter code activity
                    intent = new Intent(SplashActivity.this, EnterCodeEventActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

        } else {
            UserManager userManager = valrerenContext.getUserManager();

            Boolean privateApp = valrerenContext.getApp() != null ? valrerenContext.getApp().privateApp : null;

            userManager.getUser();

            intent = new Intent(SplashActivity.this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole back stack with HomeActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Notification extras from the intent that started the splash are copied onto the next
        // screen's intent.
        Notification n = Notification.getNotificationFromIntent(getIntent());

        if (!n.isEmpty()) {
            n.populateIntent(intent);
        }

        startActivity(intent);
        finish();

    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        // Only task id 0 is handled, and only on success; a failure leaves the splash showing.
        switch (taskId) {
            case 0:
                if (null == e) {
                    // Launch next activity
                    launchApp();
                }

                break;
        }
    }
}
