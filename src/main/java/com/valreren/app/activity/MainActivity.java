/*
 * Decides what to open when the launcher starts and drives that through a headless ApiTaskFragment
 * whose API results come back to onTaskFinished. If the stored config is marked installed, it
 * either opens the app code passed in the "load_app" extra or hands off to SplashActivity.
 * Otherwise it takes the code from the extra or from configuration, then either opens an already
 * downloaded app or starts its download. With no code at all it shows the code-entry screen.
 * doOpenApp and onTaskFinished both finish by marking the install and starting the splash, and bus
 * events for expired sessions are received only between onResume and onStop.
 */
package com.valreren.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.squareup.otto.Subscribe;

public class MainActivity extends FragmentActivity implements ApiTaskFragmentListener {


    /**
     * Shared singleton context that every branch below reads config, preferences and app state
     * from.
     */
    private ValrerenContext valrerenContext;

    /**
     * Lets a recreated activity find the fragment the fragment manager already restored instead of
     * adding a second one under the same tag.
     */
    protected static final String TAG_TASK_FRAGMENT = "task_fragment";

    // API task fragment
    private ApiTaskFragment apiTaskFragment;

    /**
     * Queue of background tasks taken from the context; task id 39 adds an ApiAppConfigTask to it
     * and launches it.
     */
    private ManagerTask managerTask;

    @Override
    public ApiTaskFragment getApiTaskFragment() {
        return apiTaskFragment;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        valrerenContext = ValrerenContext.getInstance();

        managerTask = valrerenContext.getManagerTask();

        AppPreferences appPref = valrerenContext.getAppPref();

        FragmentManager fm = getSupportFragmentManager();
        // Null on a first launch; after recreation the fragment manager returns the instance added
        // earlier.
        apiTaskFragment = (ApiTaskFragment) fm.findFragmentByTag(TAG_TASK_FRAGMENT);

        if(apiTaskFragment == null) {
            apiTaskFragment = new ApiTaskFragment();
            // The progress dialog starts off and is switched on only for the single-app download
            // and the code-entry screen.
            apiTaskFragment.setShowDialog(false);
            fm.beginTransaction().add(apiTaskFragment, TAG_TASK_FRAGMENT).commit();
        }

        // The installed flag is set to true by the offline branch of doOpenApp and by a successful
        // task id 19.
        if (appPref.config.installed){

            // The "load_app" extra names a specific app code to open, taking priority over the
            // stored private config.
            String codeApp = getIntent().getStringExtra("load_app");

            if (codeApp != null) {

                ValrerenContext.getInstance().switchGlobalModeOff(codeApp);

                doOpenApp(null,codeApp);

            }


            else {

                // With no code requested, the stored private config is copied into the context
                // before the splash screen takes over.
                PrivateAppConfig privateAppConfig = appPref.config.privateConfig;

                valrerenContext.setPrivateAppConfig(privateAppConfig);

                startSplash();

            }
        } else { // the app is not installed


            String codeApp = getIntent().getStringExtra("load_app");

            if (codeApp == null) {

                // An empty configured name leaves codeApp null, which leads to the code-entry
                // screen below; any other value becomes the code to open.
                String app_name = ValrerenContext.getInstance().getConfigString("com.valreren.app.LOAD_APP_NAME");

                if (app_name.equals("")) {

                }

                else codeApp = ValrerenContext.getInstance().getConfigString("com.valreren.app.LOAD_APP_NAME");

            }

            if (codeApp != null) {

                // Global mode is switched on first and switched off again with the code only when
                // the app is already downloaded.
                valrerenContext.switchGlobalModeOn();

                // A downloaded app is opened directly; otherwise it is fetched first.
                boolean exists = valrerenContext.isAppDownloaded(codeApp);

                if (exists) {

                    ValrerenContext.getInstance().switchGlobalModeOff(codeApp);
                    doOpenApp(null, codeApp);

                    // The splash layout is set after doOpenApp, so it shows the current app's
                    // splash image while the config request runs.
                    setContentView(R.layout.activity_splash);

                    ImageView view = (ImageView) findViewById(R.id.splash);

                    Glide.with(this).load(valrerenContext.getApp().splash).into(view);


                }

                else {

                    // The download result is delivered to onTaskFinished through the fragment.
                    apiTaskFragment.downloadApp(codeApp);

                    // In single-app mode the bundled splash image is shown and the fragment's
                    // dialog is enabled with progress type 2.
                    if (valrerenContext.isSingleApp()) {

                        setContentView(R.layout.activity_splash);

                        ImageView view = (ImageView) findViewById(R.id.splash);

                        view.setImageResource(R.drawable.splash_app);

                        apiTaskFragment.setShowDialog(true);
                        apiTaskFragment.setProgressDialogType(2);

                    }
                }
            }
            else {

                // No code from the extra or from config: the entry screen is shown and the dialog
                // is enabled so requests made from openApp show progress.
                apiTaskFragment.setShowDialog(true);

                setContentView(R.layout.activity_main);

                View back = findViewById(R.id.backbutton);

                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    onBackPressed();
                    }
                });


                ImageView loginIcon = (ImageView) findViewById(R.id.loginIcon);

                // Each tint is applied only when the current layout contains the view;
                // Color.parseColor throws IllegalArgumentException if the configured button color
                // cannot be parsed.
                if (loginIcon != null)
                    Tools.applyColor(loginIcon, Color.parseColor(valrerenContext.getAppButtonColor()));


                ImageView backButtonImage = (ImageView) findViewById(R.id.backButtonImage);

                if (backButtonImage != null)
                    Tools.applyColor(backButtonImage, Color.parseColor(valrerenContext.getAppButtonColor()));


                // In a private container in global mode, the action bar container is hidden when
                // findMyApps returns no rows, for example a count of 0.
                if (valrerenContext.isContainerPrivate() &&  valrerenContext.isGlobalMode()) {

                    Cursor myApps = valrerenContext.getDatabaseManager().getAppRepository().findMyApps();
                    int count = myApps.getCount();
                    myApps.close();

                    if (count == 0) {

                        View view = findViewById(R.id.action_bar_container);

                        if (view != null)view.setVisibility(View.GONE);

                    }
                }
            }
        }

        // These lookups run on every branch, including ones that never called setContentView,
        // where findViewById returns null; the null checks skip those cases.
        View button = findViewById(R.id.button);

        if (button != null)UITools.storeButton(button, this, 5, 15);


        TextView downloadAppText = (TextView) findViewById(R.id.download_app);

        if (downloadAppText != null) {

            // A private container replaces the default download texts with their private variants.
            if (valrerenContext.isContainerPrivate()) {

                downloadAppText.setText(R.string.private_app_code);

            }
        }

        TextView enterAppCodeText = (TextView) findViewById(R.id.enter_download_app_code);

        if (enterAppCodeText != null) {

            if (valrerenContext.isContainerPrivate()) {

                enterAppCodeText.setText(R.string.private_download_app_code);

            }
        }


    }


    /**
     * Online, it requests the private config from the configured API URL and continues in
     * onTaskFinished. Offline, it can only proceed when both the private and the public local
     * configs for the code exist.
     */
    private void doOpenApp(String label, String app_code) {

        if (Tools.existConnection(this)) {
            String urlRest = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");

            apiTaskFragment.appPrivateConfig(urlRest, label, app_code);

        }
        else {

            if (valrerenContext.existsLocalPrivateConfig(app_code) && valrerenContext.existsLocalPublicConfig(app_code)) {

                valrerenContext.loadLocalPrivateAppConfig(app_code);
                valrerenContext.loadLocalPublicAppConfig(app_code);


                AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();
                // Same install marking as the successful task id 19 path: installed, database
                // version 43, then saved before the splash starts.
                appPreferences.config.installed = true;

                // Store the database version
                appPreferences.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;

                appPreferences.save();

                startSplash();


            }

            else {

                // Without a connection or local configs, dismissing the alert opens
                // AppListActivity and finishes this screen.
                UITools.alertUser(this, getString(R.string.error_no_connection), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent intent = new Intent(MainActivity.this, AppListActivity.class);
                        startActivity(intent);
                        finish();

                    }
                },null);
            }

        }

    }


    @Override
    protected void onStop() {
        // Paired with the registration in onResume, so subscriber methods only run while the
        // activity is between resume and stop.
        super.onStop();

        // Stop receiving session events from the bus
        ValrerenApplication.bus.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register on bus. It will allow to receive NotAuthorizedException and RetrieveAccessTokenException objects
        ValrerenApplication.bus.register(this);
    }

    /**
     * Both session failures, NotAuthorizedException and RetrieveAccessTokenException, are handled
     * the same way through Tools.sessionExpired.
     */
    @Subscribe
    public void onNotAuthorize(NotAuthorizedException e) {
        Tools.sessionExpired(valrerenContext, this);
    }

    @Subscribe
    public void onSessionExpired(RetrieveAccessTokenException e) {
        Tools.sessionExpired(valrerenContext, this);
    }


    /**
     * Copies any notification carried by the launch intent into the splash intent, then finishes
     * so Back does not return here.
     */
    private void startSplash(){

        Intent intent = new Intent(this, SplashActivity.class);

        Notification n = Notification.getNotificationFromIntent(getIntent());

        if (!n.isEmpty()) {
            n.populateIntent(intent);
        }


        startActivity(intent);
        finish();

    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {

        // The cases below handle task ids 19, 39, 41 and 42; any other id is ignored.
        switch (taskId){

            case 19:


                // Mark the app as installed and open it
                if (null == e) {

                    AppPreferences appPreferences = ValrerenContext.getInstance().getAppPref();
                    appPreferences.config.installed = true;

                    // Store the database version
                    appPreferences.config.databaseVersion = DatabaseHelper.DATABASE_VERSION;

                    appPreferences.save();

                    startSplash();


                } else {

                    // Only AppNotExistsApiException raises an alert; any other failure is silent.
                    if (e instanceof AppNotExistsApiException) {

                        UITools.alertUser(getApplicationContext(), "error", false, null, null);

                    }
                }
                    break;



            case 39:

                // Ignores data and the exception and just queues and runs the app config task.
                managerTask.addTask(new ApiAppConfigTask(apiTaskFragment));
                managerTask.launch();

                break;

            case 41: {

                // On success, data holds the app code as a String, and it is opened the same way
                // as the "load_app" extra.
                if (null == e) {

                    String code = (String) data;
                    ValrerenContext.getInstance().switchGlobalModeOff(code);

                    doOpenApp(null,code);

                }
                else {

                    if (e instanceof AppNotExistsApiException) {

                        UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), false, null, null);

                    }

                }

                break;

            }

            case 42: {

                if (null == e) {

                    // On success, data is an App and its id is passed as the "id" extra to the
                    // detail screen.
                    App app = (App) data;

                    Intent intent = new Intent(this, AppDetailActivity.class);
                    intent.putExtra("id", app.id);
                    startActivity(intent);

                } else {

                    if (e instanceof AppNotExistsApiException) {

                        UITools.alertUser(getApplicationContext(), getString(R.string.incorrect_download_app_code), false, null, null);

                    }
                }

            }

        }

    }

    /**
     * Takes a View so it can serve as a click handler. An empty code does nothing, and without a
     * connection an alert is shown instead of the request.
     */
    public void openApp(View view) {

        EditText edit = (EditText) findViewById(R.id.app_code);

        String code = edit.getText().toString();

        if (code.length() > 0)
            if (Tools.existConnection(this)) {
                apiTaskFragment.appContainerData(code);
            } else {
                UITools.alertUser(this, getString(R.string.error_no_connection), true, null, null);
            }
    }

}
