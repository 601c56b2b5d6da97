/*
 * Holds what a sign-in returns: a daily sign record id and a consolidation test catalog with its
 * name. It also holds a course certificate's id, name and description, plus the course and series
 * names.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * 签到结果
 */
public class CourseSignResultEntity implements Serializable {

    public String certificate_des; //课程证书描述
    public String course_title;
    public long certificate_id;
    public int      sign_record_id;//	  每日签到id
    public int      catalog_id;//	  巩固检测id
    public String    catalog_en_text;//	  巩固检测名称
    public String   certificate_name;//	  证书名称
    public String    series_name;//	  课程系列名称
}
