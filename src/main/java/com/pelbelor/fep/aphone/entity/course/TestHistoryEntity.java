/*
 * Records one test: its date and title, plus string results for single vowels, double vowels,
 * consonants and vowel-consonant pairs.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * 测试历史记录
 */
public class TestHistoryEntity implements Serializable {

    public long              date;
    public String            single_vowel;
    public String            double_vowel;
    public String            consonant;
    public String            vowel_consonant;
    public String            title;
}
