/*
 * Posts the attendance with the user token and the common request parameters, which add event_id
 * next to the id already in the path; the event is recorded on the saved user only after that call
 * returns.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.User;

/**
 * Task 16: registers the logged-in user as attendee of an event
 * (POST /api/event/&lt;appEvent.id&gt;/attend, status reply) and records it on the user.
 */
public class EventAttendTask extends ApiTask {

    private final AppEvent appEvent;

    public EventAttendTask(ApiTaskListener listener, AppEvent appEvent) {
        super(listener);
        this.appEvent = appEvent;
    }

    @Override
    protected Integer getAction() {
        return 16;
    }

    @Override
    protected Object doAction() throws ApiException {
        // If this throws, the saved user is left unchanged.
        postStatus(valrerenContext.getApiManager().getClient().getGlobalAccessToken(),
                String.format("/api/event/%s/attend", appEvent.id), valrerenContext.getBasicData(appEvent));
        User user = valrerenContext.getUserManager().getUser();
        // The check keeps attendedEventIds free of duplicates when one event is attended twice.
        if (!user.isAttendEvent(appEvent))
            user.attendedEventIds.add(appEvent.id);
        valrerenContext.getUserManager().saveUser(user);
        return null;
    }
}
