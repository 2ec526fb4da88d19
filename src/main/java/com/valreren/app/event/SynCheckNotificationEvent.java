package com.valreren.app.event;

/**
 * Bus event carrying the number of unread notifications found by an update check.
 */
public class SynCheckNotificationEvent {

    private final int nbNotifications;

    public SynCheckNotificationEvent(int nbNotifications) {
        this.nbNotifications = nbNotifications;
    }

    public int getNbNotifications() {
        return nbNotifications;
    }
}
