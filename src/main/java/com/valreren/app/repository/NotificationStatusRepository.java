package com.valreren.app.repository;

import com.valreren.app.helper.DatabaseHelper;
import com.valreren.app.model.NotificationStatus;

/**
 * Read states of notifications read while logged out, keyed by notification id.
 */
public class NotificationStatusRepository extends BaseRepository<NotificationStatus> {

    public NotificationStatusRepository(DatabaseHelper helper) {
        super(helper, NotificationStatus.class);
    }

    public NotificationStatus findOneByNotificationId(String notificationId) {
        return findOneById(notificationId);
    }
}
