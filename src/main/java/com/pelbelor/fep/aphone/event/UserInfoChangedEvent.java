package com.pelbelor.fep.aphone.event;

/**
 * Posted when the signed-in user's data changed, so that screens showing it redraw.
 */
public class UserInfoChangedEvent {
}
