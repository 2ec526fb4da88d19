/*
 * Application subclass that holds state shared by the whole process in static fields: an event
 * bus, an activity-visibility flag, the time an activity last came to the front, and a token
 * string. activityResumed and activityPaused are called from outside to keep the visibility fields
 * current. onCreate builds the ValrerenContext first, since the API manager, the preferences and
 * the language fallback in getIdentifierByLanguage all go through it. It then clears the stored
 * API token, copies a debug flag into the saved preferences and records the device language. On
 * devices below Android 6.0 it also asks Google Play services to update the security provider.
 */
package com.valreren.app.application;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.InputStream;
import java.util.Date;
import java.util.Locale;

public class ValrerenApplication extends Application {


    public static MainThreadBus bus = new MainThreadBus();
    /**
     * Set when the class loads, so the getter returns a value before any activity has resumed;
     * milliseconds since the epoch.
     */
    private static Long lastActivityVisibleTimeStamp = (new Date()).getTime();
    private static boolean activityVisible;
    public static String firebaseToken;
    protected ValrerenContext valrerenContext = null;

    public ValrerenApplication() {

    }

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        // Only a resume moves the timestamp, so while paused it keeps the moment an activity last
        // came to the front.
        lastActivityVisibleTimeStamp = (new Date()).getTime();
        activityVisible = true;
    }


    /**
     * Looks up "raw/<name>_<extension>" and falls back to the configured default language when no
     * such resource exists; needs valrerenContext, so only valid after onCreate.
     */
    private InputStream getIdentifierByLanguage(String configFileName, String extension) {
        String configuration = "raw/" + configFileName + "_";
        int resourceId = getResources().getIdentifier(configuration + extension, "raw", getPackageName());
        // getIdentifier returns 0 when no resource matches, which triggers the default-language
        // fallback.
        if (resourceId == 0) {
            resourceId = getResources().getIdentifier(configuration + valrerenContext.getAppPref().config.global.defaultLaguage, "raw", getPackageName());
        }

        InputStream inputStream = getResources().openRawResource(resourceId);
        return inputStream;
    }

    /**
     * Builds the image path for an event, for example event id 42 gives "install/files/42/images",
     * and a null event gives "install/files/global/images".
     */
    private String getImagesSubfolder(AppEvent currentAppEvent) {
        String subfolder = "install/files/";
        if (currentAppEvent == null) {
            subfolder += "global";
        } else {
            subfolder += currentAppEvent.id;
        }
        subfolder += "/images";
        return subfolder;
    }

    public static Long getLastActivityVisibleTimeStamp() {
        return lastActivityVisibleTimeStamp;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate() {
        Tools.logMessage("INIT APPLICATION");
        super.onCreate();
        // Must run after super.onCreate and before any step below, since each of them reads
        // valrerenContext.
        valrerenContext = ValrerenContext.getInstance(this);
        valrerenContext.getApiManager().deleteToken();
        AppPreferences appPref = valrerenContext.getAppPref();
        appPref.config.global.debug = valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
        // Saved right away so the debug flag read from the config key persists.
        appPref.save();
        Configuration config = getResources().getConfiguration();
        // Keeps only the language, for example en_US becomes "en".
        valrerenContext.setOriginalLocale(new Locale(config.locale.getLanguage()));

        // Failures are only printed, and startup goes on without the provider update.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }

    }

    public void initConfig() {

    }

}
