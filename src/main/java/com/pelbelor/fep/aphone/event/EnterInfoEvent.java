/*
 * data must be cast according to type; the constructor does not check that the two agree.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted by the class-joining dialog: type 1 confirms joining with the class id as data, type 0
 * searches for a class with the typed class number or phone number as data.
 */
public class EnterInfoEvent {

    public int    type;
    public Object data;

    public EnterInfoEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
