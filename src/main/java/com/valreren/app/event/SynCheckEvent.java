package com.valreren.app.event;

/**
 * Bus event posted when an update check of the current event has ended, whatever its outcome.
 */
public class SynCheckEvent {
}
