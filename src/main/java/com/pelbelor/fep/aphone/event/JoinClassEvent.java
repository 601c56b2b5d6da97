package com.pelbelor.fep.aphone.event;

/**
 * Posted when the user has joined a class.
 */
public class JoinClassEvent {
}
