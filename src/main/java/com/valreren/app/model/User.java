package com.valreren.app.model;

import com.valreren.app.application.ValrerenContext;

import java.util.ArrayList;

/**
 * The app user as stored by UserManager (JSON in SharedPreferences, not a table): login state,
 * the user's attendee profile and token, and the per-user flags (events opened, events attended,
 * tips shown).
 */
public class User {

    public boolean logged;
    public Attendee attendee;
    public String email;
    public String accessToken;
    public boolean forceChangePassword;
    public boolean applicationFirstOpen;
    public ArrayList<String> openedEventIds = new ArrayList<>();
    public ArrayList<String> attendedEventIds = new ArrayList<>();
    public ArrayList<String> tipsShown = new ArrayList<>();

    public boolean getLogged() {
        return logged;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public boolean isFirstOpenEvent(AppEvent appEvent) {
        return !openedEventIds.contains(appEvent.id);
    }

    public boolean isAttendEvent(AppEvent appEvent) {
        return attendedEventIds.contains(appEvent.id);
    }

    /**
     * Records the event as opened and saves the user, because the caller does not.
     */
    public void setFirstOpenEvent(AppEvent appEvent) {
        if (!openedEventIds.contains(appEvent.id)) {
            openedEventIds.add(appEvent.id);
        }
        ValrerenContext.getInstance().getUserManager().saveUser(this);
    }

    public boolean hasTipShown(String tip) {
        return tipsShown.contains(tip);
    }

    public void setTipShow(String tip, boolean shown) {
        tipsShown.remove(tip);
        if (shown) {
            tipsShown.add(tip);
        }
    }

    public void setIsApplicationFirstOpen(boolean applicationFirstOpen) {
        this.applicationFirstOpen = applicationFirstOpen;
    }
}
