/*
 * Lists the current event's notifications from the local repository, newest first, each row titled
 * with a dot when unread and subtitled with its send date. onResume rebuilds the list every time
 * the screen comes back, so read marks are current on return. A tap passes the notification id and
 * this screen's own "section_id" extra on to the detail screen.
 */
package com.valreren.app.activity;

import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenDrawerActivity;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Notifications of the current event, newest first, with unread ones marked; a tap opens
 * NotificationDetailActivity, which marks the notification read.
 */
public class NotificationListActivity extends ValrerenDrawerActivity {

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_list;
    }

    /**
     * The notifications this screen lists.
     */
    protected List<Notification> getNotifications() {
        // Filtering happens in memory: every stored notification is loaded and only those whose
        // appEventId equals the current event's id are kept. A null appEventId never matches,
        // because equals is called on eventId.
        String eventId = valrerenContext.getCurrentAppEvent().id;
        List<Notification> notifications = new ArrayList<>();
        for (Notification notification : valrerenContext.getDatabaseManager().getNotificationRepository().findAll()) {
            if (eventId.equals(notification.appEventId))
                notifications.add(notification);
        }
        return notifications;
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<Notification> notifications = getNotifications();
        // The comparator reads b before a, so larger times come first; times 200 and 100 order as
        // 200, 100.
        Collections.sort(notifications, (a, b) -> Long.compare(time(b), time(a)));
        showList(notifications, item -> {
            Notification notification = (Notification) item;
            String mark = valrerenContext.getNotificationManager().isRead(notification) ? "" : "\u25CF ";
            return new String[]{mark + notification.title, DateHelper.formatDate(this, notification.dateSend, "MMMM dd, y HH:mm", false)};
        }, (parent, view, position, id) -> startActivity(new Intent(this, NotificationDetailActivity.class)
                .putExtra("id", ((Notification) parent.getItemAtPosition(position)).id)
                .putExtra("section_id", getIntent().getStringExtra("section_id"))));
    }

    /**
     * A missing send date counts as 0, so undated notifications sort after all dated ones instead
     * of throwing.
     */
    private static long time(Notification notification) {
        return notification.dateSend != null ? notification.dateSend.getTime() : 0;
    }
}
