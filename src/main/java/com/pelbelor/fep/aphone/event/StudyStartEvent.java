package com.pelbelor.fep.aphone.event;

/**
 * Posted when the user asks to start studying: the main screen opens its course tab.
 */
public class StudyStartEvent {
}
