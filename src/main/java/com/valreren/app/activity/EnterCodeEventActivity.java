package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.model.AppEvent;

/**
 * Asks a multi-event app's user for an event code; the stored event with that preview code
 * becomes current and its home screen opens. An unknown code is marked on the field.
 */
public class EnterCodeEventActivity extends ValrerenActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        EditText code = shown(R.id.code);
        Button submit = shown(R.id.submit);
        submit.setText(R.string.scr_open_event);
        submit.setOnClickListener(v -> {
            if (!filled(code))
                return;
            for (AppEvent event : valrerenContext.getDatabaseManager().getAppEventRepository().findAll()) {
                if (code.getText().toString().trim().equalsIgnoreCase(event.previewCode)) {
                    valrerenContext.setCurrentAppEvent(event);
                    startActivity(new Intent(this, HomeActivity.class));
                    finish();
                    return;
                }
            }
            code.setError(getString(R.string.scr_unknown_event_code));
        });
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }
}
