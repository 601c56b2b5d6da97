/*
 * Mutable progress record of one paper: the constructor fixes its type, module and score, and the
 * remaining fields are filled in as the user works through it.
 */
package com.pelbelor.fep.aphone.entity.question;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One paper being answered or submitted: its type, module, score, time and position.
 */
public class PaperEntity implements Serializable {

    public int                paper_type;           // 试卷类型
    public int                module_id;            // 模块id
    public int                score;                // 得分
    public int                business_id;
    public int                take_time;            // 用时
    public int                last_question_index;  // 最后所在题目
    /**
     * Last shown sub-question guid of each composite question, by question index.
     */
    public Map<Integer, String> sub_question_last_index = new HashMap<Integer, String>();

    /**
     * business_id, take_time and last_question_index start at 0, and the map starts empty and
     * never null, so callers can put into it at once.
     */
    public PaperEntity(int paper_type, int module_id, int score) {
        this.paper_type = paper_type;
        this.module_id = module_id;
        this.score = score;
    }
}
