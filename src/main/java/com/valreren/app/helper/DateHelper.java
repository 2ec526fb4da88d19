package com.valreren.app.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date formatting in the app's current language.
 */
public class DateHelper {

    /**
     * Formats with a SimpleDateFormat pattern, e.g. "MMMM dd, y kk:mm" gives "March 05, 2024 14:30";
     * in UTC when utc is true, else in the device's time zone. A null date gives "".
     */
    public static String formatDate(Context context, Date date, String pattern, boolean utc) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale);
        if (utc) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(date);
    }
}
