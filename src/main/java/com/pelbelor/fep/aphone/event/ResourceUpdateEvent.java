/*
 * Carries the updated CourseResourceEntity itself rather than an id.
 */
package com.pelbelor.fep.aphone.event;

import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;

/**
 * Posted when a course resource was studied and its state changed.
 */
public class ResourceUpdateEvent {

    public CourseResourceEntity resource;

    public ResourceUpdateEvent(CourseResourceEntity resource) {
        this.resource = resource;
    }
}
