/*
 * Holds a comment's text and audio address; being Serializable lets the ArrayList be put into a
 * Bundle.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * One teacher comment on a homework. It travels in a Bundle as part of an ArrayList.
 */
public class HomeworkTeacherCommentEntity implements Serializable {
    public String content;
    public String audio_url;
}
