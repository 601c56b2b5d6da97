/*
 * star doubles as a progress marker: 0 means the lesson was not attempted, and a higher value
 * gives the stars earned.
 */
package com.pelbelor.fep.aphone.entity.spoken;

import java.io.Serializable;

/**
 * A speaking lesson and the stars earned in it.
 */
public class LessonEntity implements Serializable {

    public int                lesson_id;
    public int                star;                 // 星级, 0 未闯关
}
