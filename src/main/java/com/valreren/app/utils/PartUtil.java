package com.valreren.app.utils;

import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;

/**
 * Fills the shared detail-screen parts (part_detail_* layouts) included in detail screens.
 */
public class PartUtil {

    /**
     * Header with title and date line (part_detail_header_type_2).
     */
    public static void populatePartDetailHeaderType2(View header, String title, String subtitle) {
        populateHeader(header, title, subtitle);
    }

    /**
     * Centred title header (part_detail_header_type_3); the subtitle line is hidden when null.
     */
    public static void populatePartDetailHeaderType3(View header, String title, String subtitle) {
        populateHeader(header, title, subtitle);
    }

    /**
     * Label (hidden when null) over an HTML text with live links (part_detail_label_and_text_type_1).
     */
    public static void populatePartDetailLabelAndTextType1(View container, String label, String text) {
        TextView labelView = (TextView) container.findViewById(R.id.label);
        labelView.setVisibility(label != null ? View.VISIBLE : View.GONE);
        labelView.setText(label);
        Tools.populateFromHTML((TextView) container.findViewById(R.id.text), text);
    }

    private static void populateHeader(View header, String title, String subtitle) {
        ((TextView) header.findViewById(R.id.title)).setText(title);
        TextView subtitleView = (TextView) header.findViewById(R.id.subtitle);
        subtitleView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
        subtitleView.setText(subtitle);
    }
}
