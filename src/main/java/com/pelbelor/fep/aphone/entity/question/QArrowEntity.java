/*
 * The id, not the position in the list, identifies an option; QUserAnswerEntity.answer may hold a
 * list of these ids.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

/**
 * One option of a choice question.
 */
public class QArrowEntity implements Serializable {

    public int                id;                   // 选项id
    public String             text;                 // 选项内容
}
