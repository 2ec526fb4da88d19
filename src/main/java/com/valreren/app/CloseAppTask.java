package com.valreren.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.AppPreferences;

/**
 * "Back to the event store": closes the running app (its session is saved as not installed and the
 * shared context goes back to global mode) and opens the launcher, which then shows the code entry.
 * The app's downloaded data and configs stay, so it can be opened again later.
 */
public class CloseAppTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final ValrerenContext valrerenContext;

    public CloseAppTask(Context context, ValrerenContext valrerenContext) {
        this.context = context.getApplicationContext();
        this.valrerenContext = valrerenContext;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppPreferences appPref = valrerenContext.getAppPref();
        appPref.reset();
        appPref.save();
        valrerenContext.resetCheckForUpdates();
        valrerenContext.switchGlobalModeOn();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
