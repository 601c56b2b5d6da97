/*
 * Holds a user's sign-in summary: the total of signed days, today's accumulated study time, and
 * the week's per-day sign records.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;
import java.util.List;

/**
 * 签到周的数据
 */
public class CourseSignEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int total_sign_days;
    public int today_study_duration; //今日课程学习累计时长
    public List<CourseSignWeekEntity> week_sign_list;

}
