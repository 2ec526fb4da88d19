/*
 * Button whose background is built in code when configure is called: a rounded rectangle filled
 * with the primary colour, wrapped in a ripple, with white text. Until configure runs, the button
 * keeps the background from its XML or style. The colour comes from the static
 * SharedState.getPrimaryColor.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.valreren.app.helpers.SharedState;
import com.valreren.app.helpers.UiUtils;

/**
 * Flat rounded button in the app's primary colour, with white text and a ripple.
 */
public class ButtonView extends AppCompatButton {

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(SharedState sharedState) {
        GradientDrawable background = new GradientDrawable();
        // 4 dp converted to pixels, so the corners look the same at every screen density.
        background.setCornerRadius(UiUtils.dpToPx(getContext(), 4));
        background.setColor(SharedState.getPrimaryColor());
        // The ripple colour is white at alpha 0x40, which is 64/255 or about 25%.
        setBackground(UiUtils.createRippleDrawable(Color.parseColor("#40ffffff"), background, null));
        setTextColor(Color.WHITE);
    }
}
