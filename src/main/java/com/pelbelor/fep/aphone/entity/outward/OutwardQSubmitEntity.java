/*
 * The three lists run in parallel: index i of question_guids, if_right and remark describes the
 * same question, so the lists must stay equally long.
 */
package com.pelbelor.fep.aphone.entity.outward;

import java.io.Serializable;
import java.util.List;

/**
 * The result of one period to submit: one question_guids, if_right and remark entry per question.
 */
public class OutwardQSubmitEntity implements Serializable {

    public int                lesson_id;
    public int                period_id;
    public List<String>       question_guids;
    public List<Integer>      if_right;
    public List<String>       remark;
    public int                star;
}
