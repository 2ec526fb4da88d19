package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.model.NotificationStatus;

/**
 * Read state of notifications: read on the server (isRead) or read here while logged out
 * (NotificationStatus).
 */
public class NotificationManager extends BaseManager {

    public NotificationManager(Context context) {
        super(context);
    }

    public boolean isRead(Notification notification) {
        if (notification.isRead) {
            return true;
        }
        NotificationStatus status = valrerenContext.getDatabaseManager().getNotificationStatusRepository()
                .findOneByNotificationId(notification.id);
        return status != null && status.read;
    }

    /**
     * Unread notifications of the current event plus the global ones (no event).
     */
    public int getNotificationsNotReadNb() {
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        int count = 0;
        for (Notification notification : call(() -> getDao(Notification.class).queryForAll())) {
            boolean inScope = notification.appEventId == null || (appEvent != null && notification.appEventId.equals(appEvent.id));
            if (inScope && !isRead(notification)) {
                count++;
            }
        }
        return count;
    }
}
