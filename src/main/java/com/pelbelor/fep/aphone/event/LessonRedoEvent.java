/*
 * position indexes the sentence in the lesson's list; type is an int code passed through
 * unchecked.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted when the user asks to say a sentence of a lesson again.
 */
public class LessonRedoEvent {

    public int type;
    public int position;    // 句子位置

    public LessonRedoEvent(int type, int position) {
        this.type = type;
        this.position = position;
    }
}
