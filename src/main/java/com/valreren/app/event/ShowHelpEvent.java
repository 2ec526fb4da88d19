package com.valreren.app.event;

/**
 * Bus event posted when the drawer opens, so the one-time tips can be shown.
 */
public class ShowHelpEvent {
}
