/*
 * Every WordFragment receives this event; only a type of 1 together with a card's word id makes
 * that card play.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Asks the page of a word to play it.
 */
public class WordPlayEvent {

    public int type;
    public int wordId;

    public WordPlayEvent(int type, int wordId) {
        this.type = type;
        this.wordId = wordId;
    }
}
