package com.pelbelor.fep.aphone.event;

/**
 * Posted when an answer's audio starts playing, so that other players and recorders stop.
 */
public class AudioStartEvent {
}
