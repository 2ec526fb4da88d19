package com.valreren.app.utils;

import com.flurry.android.FlurryAgent;
import com.valreren.app.application.ValrerenContext;

import java.util.Map;

/**
 * Analytics page events, sent to Flurry under the app's key from the private config.
 */
public class FlurryTools {

    private static boolean started = false;

    public static void pageLogEvent(String page, Map<String, String> params) {
        if (!started) {
            ValrerenContext valrerenContext = ValrerenContext.getInstance();
            new FlurryAgent.Builder().build(valrerenContext.getContext(), valrerenContext.getPrivateAppConfig().getFLURRY_API_KEY());
            started = true;
        }
        FlurryAgent.logEvent(page, params);
    }
}
