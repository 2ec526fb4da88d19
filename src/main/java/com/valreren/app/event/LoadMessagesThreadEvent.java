package com.valreren.app.event;

/**
 * Bus event posted after the message threads were checked, with the number of unread messages.
 */
public class LoadMessagesThreadEvent {

    private final int nbNotReadMessages;

    public LoadMessagesThreadEvent(int nbNotReadMessages) {
        this.nbNotReadMessages = nbNotReadMessages;
    }

    public boolean hasNotReadMessages() {
        return nbNotReadMessages > 0;
    }
}
