/*
 * Describes one catalog entry of a course: its Chinese and English titles, lock and clickable
 * state, and study progress. It also holds scores and time spent, a homework link and an optional
 * level-test course. The no-argument constructor leaves every field at its default, while the
 * two-argument one sets only the Chinese title and the id.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

public class CourseCatalogEntity implements Serializable {

    public int                course_id;
    public String             course_title;
    public int series_type;              // 系列类型
    public String             group_code;
    public String             catalog_zh_text;        // 目录标题-中文
    public String             catalog_en_text;        // 目录标题-英文
    public int                catalog_id;
    public int                lock;

    public int catalog_type;
    public int study_status; // 学习状态
    public String             image_url;              // 精品课图标

    public int                index;
    public int                play_count; // 播放次数
    public int                spend_time;
    public int                score;
    public int               standard_score;
    public int               sort;
    public int               course_type;
    public String             course_type_name;
    public int               buy_all;
    public int              if_have_use;
    public int               homework_id;          // 作业ID
    public int               homework_item_type;   // （int）作业对应的模块ID

    public int if_last_position;
    public int catalog_can_go;//目录是否可点击
    public CourseEntity level_test_course;

    public long last_modify_time; // 最后修改时间

    public boolean is_dub;
    /**
     * The field is final and set inline, so every instance holds 3600 and no code can reassign it.
     */
    public final int must_finish_time=3600;// 默认录制视频总时长
    public CourseCatalogEntity(){

    }
    /**
     * Builds a minimal entry from a title and an id alone. Other numbers stay 0, other strings and
     * objects stay null, and is_dub stays false.
     */
    public CourseCatalogEntity(String catalog_zh_text,int catalog_id){
        this.catalog_zh_text=catalog_zh_text;
        this.catalog_id=catalog_id;
    }

}
