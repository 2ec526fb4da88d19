package com.valreren.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.AppEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Events of a multi-event app, refreshed from the server when the screen opens (task 11); a tap
 * makes the event current and opens its home screen, downloading the event first when it is not
 * on the device yet.
 */
public class AllEventsActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiTaskFragment.appEvents(null);
    }

    /**
     * The events this screen lists: every stored event of the app (one without app id belongs to
     * every app).
     */
    protected List<AppEvent> getEvents() {
        List<AppEvent> events = new ArrayList<>();
        for (AppEvent event : valrerenContext.getDatabaseManager().getAppEventRepository().findAll()) {
            if (event.app_id == null || event.app_id.equals(valrerenContext.getApp().id))
                events.add(event);
        }
        return events;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showEvents();
    }

    private void showEvents() {
        showList(getEvents(), item -> new String[]{((AppEvent) item).name, null}, (parent, view, position, id) -> {
            AppEvent event = (AppEvent) parent.getItemAtPosition(position);
            if (event.downloaded) {
                valrerenContext.setCurrentAppEvent(event);
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                apiTaskFragment.appEvents(event);
            }
        });
    }

    /**
     * Task 11 done: the downloaded event (now current) opens, or the refreshed list is shown.
     */
    @Override
    public void onTaskFinished(Integer taskId, Object data, ApiException e) {
        if (taskId == 11 && e == null) {
            if (data != null)
                startActivity(new Intent(this, HomeActivity.class));
            else
                showEvents();
        } else {
            super.onTaskFinished(taskId, data, e);
        }
    }
}
