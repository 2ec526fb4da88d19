package com.valreren.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Read state of a notification read while logged out, kept until it is sent to the server.
 */
@DatabaseTable
public class NotificationStatus {

    @DatabaseField(id = true)
    public String notificationId;
    @DatabaseField
    public boolean read;
}
