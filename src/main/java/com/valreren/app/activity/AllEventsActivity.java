package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.AppEvent;

import java.util.List;

/**
 * Events of a multi-event app; a tap makes the event current and opens its home screen.
 */
public class AllEventsActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list;
    }

    /**
     * The events this screen lists: every stored event of the app.
     */
    protected List<AppEvent> getEvents() {
        return valrerenContext.getDatabaseManager().getAppEventRepository().findAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showList(getEvents(), item -> new String[]{((AppEvent) item).name, null}, (parent, view, position, id) -> {
            valrerenContext.setCurrentAppEvent((AppEvent) parent.getItemAtPosition(position));
            startActivity(new Intent(this, HomeActivity.class));
        });
    }
}
