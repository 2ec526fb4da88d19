/*
 * Spinner whose indeterminate drawable can be tinted. configure applies the primary colour from
 * SharedState, and setColor applies any other colour.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.valreren.app.helpers.SharedState;

/**
 * Indeterminate spinner that can be tinted with one colour.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(SharedState sharedState) {
        setColor(SharedState.getPrimaryColor());
    }

    public void setColor(int color) {
        // mutate gives this view its own drawable state, so the filter does not tint other
        // spinners sharing that drawable. SRC_IN keeps the shape and replaces its colour.
        getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
