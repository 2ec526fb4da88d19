package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Message;

/**
 * Private messages of the current event. A message is kept on the device only until it is read,
 * so the stored messages are the unread ones.
 */
public class MessageThreadManager extends BaseManager {

    public MessageThreadManager(Context context) {
        super(context);
    }

    /**
     * Unread messages of the current event plus those outside any event.
     */
    public int getMessagesNotReadNb() {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        int count = 0;
        for (Message message : call(() -> getDao(Message.class).queryForAll())) {
            if (message.appEventId == null || (appEvent != null && message.appEventId.equals(appEvent.id))) {
                count++;
            }
        }
        return count;
    }
}
