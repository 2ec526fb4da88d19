package com.valreren.app.activity;

import com.valreren.app.model.AppEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of a multi-event app already downloaded to the device; a tap opens the event's home
 * screen as in AllEventsActivity.
 */
public class MyEventsActivity extends AllEventsActivity {

    @Override
    protected List<AppEvent> getEvents() {
        List<AppEvent> events = new ArrayList<>();
        for (AppEvent event : super.getEvents()) {
            if (event.downloaded)
                events.add(event);
        }
        return events;
    }
}
