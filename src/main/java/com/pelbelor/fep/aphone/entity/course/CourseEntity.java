/*
 * Describes one course: its titles and class code, lock and usage flags, type, series and degree,
 * and study status. It also holds its last test and recommended course, plus its ordered list of
 * catalog entries.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only title and course_title start as empty strings; every other string here starts null.
     */
    public String             title           = ""; // 精品课标题
    public String             course_title    = ""; // 课程标题
    public String             group_code;           // 班级编号
    public int                lock; // 锁定标识
    public int                if_have_use;
    public String             image_url;            // 精品课图标
    public int                course_id;
    public int                book_type;
    public int              current_time;           //当前时间
    public int               course_type;          // 课程类型
    public int                series_type;          //系列类型
    public String              series_name;         // 系列名称
    public int degree;

    public int               study_status;         // 学习状态
    public String             icon; // 精品课图标icon
    /**
     * Starts as an empty list, so callers can iterate or add to it without a null check unless it
     * is reassigned to null.
     */
    public List<CourseCatalogEntity> course_catalog_list = new ArrayList<CourseCatalogEntity>();
    public int               is_all_lock;          //课程目录锁
    public int sort;
    public int last_test_catalog_id;
    public int last_test_time;
    public int position_catalog_id; // 课程学习到的位置目录id
    public int recommend_course_id; // 推荐的课程id
    public int last_test_level; // 最后一次测试的水平id
}
