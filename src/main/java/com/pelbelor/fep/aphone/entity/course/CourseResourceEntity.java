/*
 * Describes one learning resource inside a catalog: its title, order, scores and time spent, its
 * materials and parsed questions, and a homework link. It also holds reward, lock and module
 * flags. Word, question and material ids are kept as plain strings, separate from the
 * qInfoEntities list.
 */
package com.pelbelor.fep.aphone.entity.course;

import com.pelbelor.fep.aphone.entity.question.QInfoEntity;

import java.io.Serializable;
import java.util.List;

public class CourseResourceEntity implements Serializable{

    public String              title;
    public int                 source;
    public int                 index;      // 索引
    /**
     * Starts at -1 rather than 0, so an unset dub id can be told apart from an id of 0.
     */
    public int                 dub_id = -1;// 配音id
    public int                 sort;// 索引
    public int                 oral_coefficient; // 口语评测系数
    public int                 score;                 // 得分
    public int                 standard_score;       // 标准得分
    public int                 spend_time;           // 花费时间
    public List<MaterialEntity>      content;              // 素材列表
    public int                 homework_id;          // 作业ID
    public List<QInfoEntity> qInfoEntities;       //题目集合
    public int                 homework_item_type;   // （int）作业对应的模块ID
    /**
     * These id fields hold the text exactly as assigned; nothing in this class splits or parses
     * them.
     */
    public String              word_ids         ; // (String):单词id集合
    public String              question_guids   ; // (String):题目id集合
    public String              material_ids   ; // (String):素材id集合
    public String              question_time_limits;//答题时间限制
    public int                 catalog_id;           // 目录编号
    public int                 lock;           // 锁标识
    public int                 gold;                 // 奖励魔豆数量
    public int                 module_id;            // 模块标识
    public int                 get_gold;             // 是否获取过金豆
    public int                 course_type;
    public boolean is_course_dub;

}
