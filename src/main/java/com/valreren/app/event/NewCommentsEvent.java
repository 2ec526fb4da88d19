package com.valreren.app.event;

/**
 * Bus event carrying the number of comment-wall comments that appeared since the previous check.
 */
public class NewCommentsEvent {

    private final int nbComments;

    public NewCommentsEvent(int nbComments) {
        this.nbComments = nbComments;
    }

    public int getNbComments() {
        return nbComments;
    }
}
