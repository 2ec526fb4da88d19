package com.valreren.app.activity;

import com.valreren.app.model.Notification;

import java.util.List;

/**
 * Notifications of every event and those of no event, listed as in NotificationListActivity.
 */
public class GlobalNotificationListActivity extends NotificationListActivity {

    @Override
    protected List<Notification> getNotifications() {
        return valrerenContext.getDatabaseManager().getNotificationRepository().findAll();
    }
}
