/*
 * Holds a gold amount plus a catalog's score, study status and reward gold.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * 获取魔豆
 */
public class CourseGoldEntity implements Serializable {

    public int                gold;
    public int catalog_score;
    public int catalog_study_status; //学习状态
    public int catalog_reward_gold; //目录奖励

}
