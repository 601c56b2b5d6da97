/*
 * Names a test level and gives two counts for it, one being the common-word count.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * 获取测试等级的数据结构
 */
public class LevelEntity implements Serializable {

    public String name;//等级名称
    public int short_volum_letter_count ;
    public int common_word_count ;//（相当于高频词数目）
}
