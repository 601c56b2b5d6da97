/*
 * Records one sign-in: its record and user ids, the running total of signed days, the study
 * duration, and long-valued sign time and sign date.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

public class CourseSignWeekEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int   id           ;
    public int   uid          ;
    public int   total_sign_days      ;    //总签到天数
    public int   study_duration      ;    //学习时长
    public long   sign_time       ;    //签到时间
    public long   day_time        ;    //签到日期
}
