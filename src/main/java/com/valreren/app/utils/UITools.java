package com.valreren.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;

/**
 * Static helpers for user messages and themed widgets.
 */
public class UITools {

    /**
     * With a negative action the dialog asks yes/no, otherwise it has a single OK button.
     */
    public static void alertUser(Context context, String message, boolean modal,
                                 DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        alertUser(context, message, modal, positive, negative,
                context.getString(negative != null ? R.string.yes : R.string.ok));
    }

    /**
     * A modal message is a non-cancelable dialog (needs an Activity context); otherwise it is a
     * toast, which any context can show and which takes no actions.
     */
    public static void alertUser(Context context, String message, boolean modal,
                                 DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                 String positiveText) {
        if (!modal) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.alert, null, false);
        ((TextView) view.findViewById(R.id.message)).setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(positiveText, positive);
        if (negative != null) {
            builder.setNegativeButton(R.string.no, negative);
        }
        builder.show();
    }

    /**
     * Rounded background in the app's button colour, white text, horizontal padding (both in dp).
     */
    public static void storeButton(View button, Context context, int cornerRadiusDp, int paddingDp) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Tools.dpToPx(context, cornerRadiusDp));
        background.setColor(Color.parseColor(ValrerenContext.getInstance().getAppButtonColor()));
        button.setBackground(background);
        int padding = Tools.dpToPx(context, paddingDp);
        button.setPadding(padding, button.getPaddingTop(), padding, button.getPaddingBottom());
        if (button instanceof TextView) {
            ((TextView) button).setTextColor(Color.WHITE);
        }
    }

    public static void configureSwipeRefresh(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(ColorFaker.get_theme_ui_color()),
                Color.parseColor(ColorFaker.dashBoardMenuItemColor()));
    }
}
