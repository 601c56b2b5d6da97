package com.pelbelor.fep.aphone.event;

/**
 * Posted when a course result was submitted, so that the course and sign data load again.
 */
public class CourseRefreshEvent {
}
