package com.pelbelor.fep.aphone.entity.outward;

import java.io.Serializable;

/**
 * One lesson of the extension courses. No field is read in the code yet.
 */
public class OutwardLessonEntity implements Serializable {
}
