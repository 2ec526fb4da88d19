package com.valreren.app.service;

import android.content.Intent;

/**
 * Push-notification data carried in Intent extras from the launcher to the screen that opens it:
 * the event it belongs to (null or "" = global) and the item type (1 = message, 2 = notification).
 */
public class Notification {

    private static final String EXTRA_EVENT_ID = "com.valreren.app.service.Notification.EVENT_ID";
    private static final String EXTRA_ITEM_TYPE = "com.valreren.app.service.Notification.ITEM_TYPE";

    public String eventId;
    private int itemType;
    private boolean empty = true;

    public static Notification getNotificationFromIntent(Intent intent) {
        Notification notification = new Notification();
        if (intent != null && (intent.hasExtra(EXTRA_ITEM_TYPE) || intent.hasExtra(EXTRA_EVENT_ID))) {
            notification.empty = false;
            notification.eventId = intent.getStringExtra(EXTRA_EVENT_ID);
            notification.itemType = intent.getIntExtra(EXTRA_ITEM_TYPE, 0);
        }
        return notification;
    }

    public static void removeExtras(Intent intent) {
        intent.removeExtra(EXTRA_EVENT_ID);
        intent.removeExtra(EXTRA_ITEM_TYPE);
    }

    public boolean isEmpty() {
        return empty;
    }

    public int getItemType() {
        return itemType;
    }

    public void populateIntent(Intent intent) {
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_ITEM_TYPE, itemType);
    }
}
