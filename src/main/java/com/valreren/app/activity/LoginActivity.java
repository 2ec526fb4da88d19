package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.event.RenderMenuListEvent;

/**
 * Login with email and password against the server (task 5, which saves the user and its
 * attendee). On success the drawer is redrawn, a pending forced password change is started, and
 * the screen closes. When the app allows registration it also leads to RegisterActivity.
 */
public class LoginActivity extends ValrerenDrawerActivity {

    private EditText email;
    private EditText password;

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiTaskFragment.setShowDialog(true);
        email = shown(R.id.email);
        password = shown(R.id.password);
        Button submit = shown(R.id.submit);
        submit.setText(R.string.scr_login);
        submit.setOnClickListener(v -> {
            if (filled(email, password))
                apiTaskFragment.login(email.getText().toString().trim(), password.getText().toString());
        });
        if (valrerenContext.getApp().allowUserRegistration) {
            Button register = shown(R.id.secondary);
            register.setText(R.string.scr_register);
            register.setOnClickListener(v -> {
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
            });
        }
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (taskId == 5 && e == null) {
            ValrerenApplication.bus.post(new RenderMenuListEvent());
            if (valrerenContext.isForceChangePassword())
                startActivity(new Intent(this, ForceChangePassword.class));
            finish();
        } else {
            super.onTaskFinished(taskId, data, e);
        }
    }
}
