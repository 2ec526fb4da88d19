/*
 * Builds a registration form from the shared form layout by revealing only the name, email and
 * both password fields plus the submit button. Submit starts the register task only when all four
 * fields are filled and both passwords match. Name and email are trimmed; the password is sent
 * exactly as typed. The result comes back through onTaskFinished.
 */
package com.valreren.app.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.RenderMenuListEvent;

/**
 * Registration with name, email and a repeated password (task 6, which registers and then logs
 * the new user in). On success the drawer is redrawn and the screen closes.
 */
public class RegisterActivity extends ValrerenDrawerActivity {

    private EditText name;
    private EditText email;
    private EditText password;
    private EditText passwordRepeat;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog is switched on after the base onCreate has created or restored the
        // task fragment, so it applies to either one.
        apiTaskFragment.setShowDialog(true);
        name = shown(R.id.name);
        email = shown(R.id.email);
        password = shown(R.id.password);
        passwordRepeat = shown(R.id.password_repeat);
        Button submit = shown(R.id.submit);
        submit.setText(R.string.scr_register);
        submit.setOnClickListener(v -> {
            // Because of &&, the password mismatch error appears only once every field is filled.
            if (filled(name, email, password, passwordRepeat) && samePasswords(password, passwordRepeat))
                apiTaskFragment.register(name.getText().toString().trim(), email.getText().toString().trim(), password.getText().toString());
        });
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        // Any other task id, or a failed registration, falls through to the base, which shows the
        // error as a toast.
        if (taskId == 6 && e == null) {
            ValrerenApplication.bus.post(new RenderMenuListEvent());
            finish();
        } else {
            super.onTaskFinished(taskId, data, e);
        }
    }
}
