package com.valreren.app.helpers;

import android.util.Log;

/**
 * Static helpers that send error output to LogCat under one fixed tag.
 */
public class ErrorLog {

    private static final String TAG = "EXAMPLEAPP_ERROR";

    /**
     * Logs an error message in LogCat
     * @param message Error message to be logged
     */
    public static void logError(String message) {
        Log.e(TAG, message);
    }

    /**
     * Prints the stack trace of a Java exception
     * @param exception Exception to be logged
     */
    public static void logException(Exception exception) {
        exception.printStackTrace();
    }
}
