package com.valreren.app.helpers;

import android.graphics.Color;

import com.valreren.app.helper.ColorFaker;

/**
 * Styling shared by the "next" views; the primary colour is the current app's theme UI colour.
 */
public class SharedState {

    private static SharedState instance;

    public static SharedState getInstance() {
        if (instance == null) {
            instance = new SharedState();
        }
        return instance;
    }

    public static int getPrimaryColor() {
        return Color.parseColor(ColorFaker.get_theme_ui_color());
    }
}
