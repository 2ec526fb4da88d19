/*
 * Filters all stored threads again on every onResume and lists them by their id; no tap listener
 * is passed, so the rows only display.
 */
package com.valreren.app.activity;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.MessageThread;

import java.util.ArrayList;
import java.util.List;

/**
 * The private message threads stored for the current event (all of them without one).
 */
public class MessagesThreadListActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEvent event = valrerenContext.getCurrentAppEvent();
        List<MessageThread> threads = new ArrayList<>();
        for (MessageThread thread : valrerenContext.getDatabaseManager().getMessageThreadRepository().findAll()) {
            // A null current event keeps every thread. Otherwise a thread stays only when its
            // appEventId equals the event id, so a thread without one is left out.
            if (event == null || event.id.equals(thread.appEventId))
                threads.add(thread);
        }
        showList(threads, item -> new String[]{((MessageThread) item).id, null}, null);
    }
}
