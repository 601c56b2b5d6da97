package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * Reply of the lesson-by-id request. No field is read in the code yet.
 */
public class LessonBookEntity implements Serializable {
}
