package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AppEvent;

/**
 * Asks a multi-event app's user for an event code. The app's events are fetched when the screen
 * opens (task 11); the event with that preview code is downloaded, becomes current and its home
 * screen opens. An unknown code is marked on the field.
 */
public class EnterCodeEventActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        apiTaskFragment.appEvents(null);
        EditText code = shown(R.id.code);
        Button submit = shown(R.id.submit);
        submit.setText(R.string.scr_open_event);
        submit.setOnClickListener(v -> {
            if (!filled(code))
                return;
            for (AppEvent event : valrerenContext.getDatabaseManager().getAppEventRepository().findAll()) {
                if (code.getText().toString().trim().equalsIgnoreCase(event.previewCode)) {
                    apiTaskFragment.appEvents(event);
                    return;
                }
            }
            code.setError(getString(R.string.scr_unknown_event_code));
        });
    }

    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (taskId == 11 && e == null && data != null) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onTaskFinished(taskId, data, e);
        }
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }
}
