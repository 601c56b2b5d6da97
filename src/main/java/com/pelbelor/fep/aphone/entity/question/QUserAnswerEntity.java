/*
 * Carries one answer for submission; parent_guid ties a sub-question's answer to its composite
 * question.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

/**
 * A user's answer to one question. answer holds whatever the question view gives: a String, or a
 * list of option ids; its toString() is JSON for both.
 */
public class QUserAnswerEntity implements Serializable {

    public String             question_guid;
    public String             parent_guid;          // 父题ID
    public int                degree;               // 难度
    public Object             answer;               // 用户答案
    public boolean            can_submit;
    /**
     * Kept as an int code rather than a boolean, so it reads 1 or 0 as the field comment gives.
     */
    public int                if_right;             // 1 对, 0 错
}
