/*
 * Holds a user's answer to one daily question: guid and parent guid, the answer text, numeric
 * answer and remark codes, a correctness flag, a submit flag, and word data. It also nests judge,
 * gap-filling and match answer shapes, each keyed by oid.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;

import zhl.common.utils.JsonHp;

/**
 * 用户答案
 */
public class QUserAnswerDailyEntity implements Serializable {

    public String               question_guid;
    public String               parent_guid;
    public String user_answer; // 用户答案
    public boolean              can_submit;
    public int if_right;
    public int              answer;
    public int               word_id;
    public int                  remark;
    /**
     * Carries the JsonHp.Exclude marker, unlike every other field here.
     */
    @JsonHp.Exclude
    public String              group_name; //分组名称
    public String              word_content;
    /**
     * Each nested form pairs an oid with one value: a result code, typed text, or a match number.
     */
    public static class JudgeAnswer implements Serializable {
        public int                  oid;
        public int                  result;
    }

    public static class GapFillingAnswer implements Serializable {
        public int                  oid;
        public String               input_text;
    }
    public static class TargetAnswer implements Serializable {
        public int                 match;
        public int                  oid;
    }


}
