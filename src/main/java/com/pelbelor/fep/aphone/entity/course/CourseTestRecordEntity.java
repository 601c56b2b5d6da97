/*
 * Records one level test: its timestamp, the level reached with its name and description, and a
 * recommended course id.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

public class CourseTestRecordEntity implements Serializable{

    public long add_time; // 测试时间戳
    public long level_id;
    public long recommend_course_id;
    public String level_des;
    public String level_name;
}
