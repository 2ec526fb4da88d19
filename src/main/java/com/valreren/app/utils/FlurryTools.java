package com.valreren.app.utils;

import android.util.Log;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PrivateAppConfig;

import java.util.Map;

/**
 * Analytics page events. The Flurry service cannot be reached from this build, so this is a plain
 * stand-in: it logs the page event, with its parameters, under the app's Flurry key (from the
 * private config) to the device log instead of sending it.
 */
public class FlurryTools {

    private static final String TAG = "FlurryTools";

    public static void pageLogEvent(String page, Map<String, String> params) {
        PrivateAppConfig config = ValrerenContext.getInstance().getPrivateAppConfig();
        String key = (config != null) ? config.getFLURRY_API_KEY() : null;
        Log.i(TAG, "[" + key + "] page " + page + " " + params);
    }
}
