/*
 * Groups courses into a series. It holds the series icon, type and name, its course list, and the
 * current progress text. It also holds the last catalog image, the class code, a course title and
 * an optional level-test course.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;
import java.util.List;

public class CourseSerieEntity implements Serializable {

    public String             serirs_icon_url;          // 系列图标URL
    public List<CourseEntity> course_info   ;           // 系列下的课程列表
    public int if_have_use;
    public int series_type; //系列类型
    public String series_name;
    public String catalog_text;             //课程的当前进度名称
    public String last_img_url; //最后一个目录的url
    public String group_code; //班级标志
    public String course_title; //课程名称
    public CourseEntity level_test_course;

}
