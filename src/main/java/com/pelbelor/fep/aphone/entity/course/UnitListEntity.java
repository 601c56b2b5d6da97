/*
 * course_info holds the courses of the grade and volume, while the image and motto fields only
 * fill the screen header.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;
import java.util.List;

/**
 * The unit list of a grade and volume with its motto sentence and header image.
 */
public class UnitListEntity implements Serializable {

    public String             image_url;            // 头部图片
    public String             chinese_content;      // 格言中文
    public String             english_content;      // 格言英文
    public List<CourseEntity> course_info;          // 课程列表
}
