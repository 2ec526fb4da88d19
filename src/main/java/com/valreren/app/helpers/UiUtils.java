/*
 * Static helpers used across screens: a ripple background, checks for pending jobs and running
 * services, and a non-cancelable message dialog. There is also a runtime-permission request that
 * falls back to the settings screen, plus file-name, byte-size and dp helpers. The permission
 * helper builds on the dialog helper, and the deprecated methods just pass through to the
 * ValrerenContext and SharedState singletons.
 */
package com.valreren.app.helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;

public class UiUtils {

    public static RippleDrawable createRippleDrawable(int rippleColor, Drawable background, Drawable mask) {
        // ColorStateList takes the first row whose states match, so an enabled view ripples in
        // rippleColor and a disabled one gets a transparent ripple.
        return new RippleDrawable(new ColorStateList(new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_pressed}
        },
            new int[]{
                rippleColor,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                Color.TRANSPARENT
            }), background, mask);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isJobPending(Context context, int jobId) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getAllPendingJobs lists this app's own jobs, so matching the id is enough; with no
        // pending jobs the result is false.
        for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobId)
                return true;
        }
        return false;
    }

    @Deprecated
    public static String getDatabaseName() {
        return ValrerenContext.getInstance().databaseName();
    }

    public static void showAlertDialog(Context context, final String message, String positiveButtonText, final Runnable onPositiveButtonClick, String negativeButtonText) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // The message goes into the custom alert layout, which must hold a TextView with id
        // message.
        View alert_view = LayoutInflater.from(context).inflate(R.layout.alert, null, false);

        TextView messageTextView = (TextView) alert_view.findViewById(R.id.message);

        messageTextView.setText(message);

        alertDialog.setView(alert_view);

        alertDialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onPositiveButtonClick != null)
                    onPositiveButtonClick.run();
            }
        });
        // With a null label no negative button is added; its null listener means a tap just closes
        // the dialog.
        if (negativeButtonText != null)
            alertDialog.setNegativeButton(negativeButtonText, null);

        // Back presses and outside taps do not close it, so the user has to pick a button.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Deprecated
    public static SharedState getSharedState() {
        return SharedState.getInstance();
    }

    public static void requestPermissionWithRationale(final Fragment fragment,
                                                      final int requestCode, final String permission,
                                                      final String dialogMessage,
                                                      final String positiveActionText,
                                                      final String negativeActionText) {
        final Activity activity = fragment.getActivity();

        // A detached fragment has no activity, and then nothing happens at all.
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {

                // No rationale is needed on a first request, so the system dialog is shown
                // directly; otherwise the positive button opens this app's details page in system
                // settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    fragment.requestPermissions(new String[]{permission}, requestCode);
                } else {
                    // The user has rejected this permission before.
                    // Show the message to describe the need for the permission,
                    // go to settings.
                    UiUtils.showAlertDialog(activity, dialogMessage, positiveActionText, new Runnable() {
                        @Override
                        public void run() {

                            // Build intent that displays the App settings screen.
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package",
                                activity.getPackageName(), null);
                            intent.setData(uri);
                            fragment.startActivity(intent);
                        }
                    }, negativeActionText);
                }
            } else {
                // When the permission is already granted, asking again makes the fragment's result
                // callback report it granted, so both paths end in onRequestPermissionsResult.
                fragment.requestPermissions(new String[]{permission}, requestCode);
            }
        }
    }


    public static boolean isServiceRunning(Context context, Class service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares fully qualified class names against every service the system reports; an empty
        // list gives false.
        List<ActivityManager.RunningServiceInfo> services =
            manager.getRunningServices(Integer.MAX_VALUE);
        if (services.size() > 0) {

            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).service.getClassName().equals(service.getName()))
                    return true;
            }

        }
        return false;
    }

    // Human-readable size with binary prefixes, e.g. "1.5 KiB"
    public static String formatBytes(long bytes) {
        // Math.abs(Long.MIN_VALUE) stays negative, so that value is mapped to Long.MAX_VALUE.
        // Values whose size is under 1024 come back unscaled, e.g. -5 gives "-5 B".
        long absBytes = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absBytes < 1024) {
            return bytes + " B";
        }
        long value = absBytes;
        CharacterIterator characterIterator = new StringCharacterIterator("KMGTPE");
        // Each pass shifts value down 10 bits and moves the letter on from K. E.g. 1048576 exceeds
        // the first threshold (0xfffcc, 1048524), so value becomes 1024 with letter M; the next
        // threshold is far larger, and the result is "1.0 MiB".
        for (int i = 40; i >= 0 && absBytes > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            characterIterator.next();
        }
        // Restores the sign. Dividing by 1024.0 leaves one decimal, and the default locale may
        // print the decimal mark as a comma.
        value *= Long.signum(bytes);
        return String.format("%.1f %ciB", value / 1024.0, characterIterator.current());
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // For content URIs the provider's display name from the first row wins, and the cursor is
        // closed even if reading fails.
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // Without a display name, the last path segment is used; with no path either, the result
        // is null.
        if (result == null && uri.getPath() != null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Scales by screen density and rounds, e.g. 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * (displayMetrics.density));
    }

    @Deprecated
    public static String getCurrentEventId() {
        return ValrerenContext.getInstance().getCurrentAppEvent().event_id;
    }
}
