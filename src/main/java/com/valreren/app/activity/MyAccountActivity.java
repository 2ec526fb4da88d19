/*
 * Reads the user once in onCreate and, when logged in, fills the shared form layout. The header
 * comes from the user's attendee and email, the password pair is wired to changePassword, and the
 * secondary button logs out. Password results return through onTaskFinished, which clears the
 * fields on success and leaves failures to the base class.
 */
package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.RenderMenuListEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.User;
import com.valreren.app.utils.ImageDownloader;

/**
 * The logged-in user's account: photo, name, "company - title" and email, a password change
 * (task 7) and logout, which drops the user and the token and redraws the drawer. Without a
 * logged-in user it leads to LoginActivity instead.
 */
public class MyAccountActivity extends ValrerenDrawerActivity {

    private EditText password;
    private EditText passwordRepeat;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = valrerenContext.getUserManager().getUser();
        // The early return means nothing below runs for a logged-out user, and the password fields
        // stay null.
        if (!user.getLogged()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        apiTaskFragment.setShowDialog(true);
        Attendee attendee = user.getAttendee();
        new ImageDownloader().download(attendee.getPhotoObject().list, shown(R.id.photo),
                valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getUserDrawerConfig());
        TextView title = shown(R.id.info_title);
        title.setText(attendee.name);
        TextView subtitle = shown(R.id.info_subtitle);
        String company = attendee.company != null ? attendee.company + " - " : "";
        // Company X, title Y and email e give "X - Y" with e on a second line; with neither
        // company nor title the first line is empty.
        subtitle.setText(company + (attendee.title != null ? attendee.title : "") + "\n" + user.email);

        password = shown(R.id.password);
        passwordRepeat = shown(R.id.password_repeat);
        Button change = shown(R.id.submit);
        change.setText(R.string.scr_change_password);
        change.setOnClickListener(v -> {
            // Both fields must be filled and equal before anything is sent; the base-class helpers
            // decide what a failed check shows.
            if (filled(password, passwordRepeat) && samePasswords(password, passwordRepeat))
                apiTaskFragment.changePassword(password.getText().toString());
        });
        Button logout = shown(R.id.secondary);
        logout.setText(R.string.scr_logout);
        logout.setOnClickListener(v -> {
            // User and token are removed locally with no server call, then the drawer is told to
            // redraw before the screen closes.
            valrerenContext.getUserManager().deleteUser();
            valrerenContext.getApiManager().deleteToken();
            ValrerenApplication.bus.post(new RenderMenuListEvent());
            finish();
        });
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (taskId == 7 && e == null) {
            // Both fields are cleared only after a successful change, so a failed attempt keeps
            // what was typed.
            password.setText(null);
            passwordRepeat.setText(null);
            Toast.makeText(this, R.string.scr_password_changed, Toast.LENGTH_LONG).show();
        } else {
            super.onTaskFinished(taskId, data, e);
        }
    }
}
