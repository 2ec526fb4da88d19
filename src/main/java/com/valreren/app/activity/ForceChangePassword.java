package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;

/**
 * Password change the server requires before the user goes on (started over HomeActivity when
 * the user's forceChangePassword flag is set). It closes only after the change succeeded (task 7);
 * Back puts the app in the background instead.
 */
public class ForceChangePassword extends ValrerenActionBarActivity {

    private EditText password;
    private EditText passwordRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        apiTaskFragment.setShowDialog(true);
        TextView info = shown(R.id.info_subtitle);
        info.setText(R.string.scr_force_change_password);
        password = shown(R.id.password);
        passwordRepeat = shown(R.id.password_repeat);
        Button submit = shown(R.id.submit);
        submit.setText(R.string.scr_change_password);
        submit.setOnClickListener(v -> {
            if (filled(password, passwordRepeat) && samePasswords(password, passwordRepeat))
                apiTaskFragment.changePassword(password.getText().toString());
        });
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (taskId == 7 && e == null)
            finish();
        else
            super.onTaskFinished(taskId, data, e);
    }
}
