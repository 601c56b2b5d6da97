package com.pelbelor.fep.aphone.event;

/**
 * Posted when the server answers a paper submission with code 2, so that the screens of that
 * paper close.
 */
public class ExitEvent {
}
