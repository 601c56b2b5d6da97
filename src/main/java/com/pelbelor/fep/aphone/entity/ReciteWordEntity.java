/*
 * WordFragment shows these fields, and an empty audio_url or image_url there hides the play button
 * or the picture.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * One word to recite.
 */
public class ReciteWordEntity implements Serializable {

    /**
     * WordPlayEvent.wordId is matched against this id to pick which card reads its word.
     */
    public int                id;                   // 单词id
    public String             word;                 // 单词
    public String             phonetic;             // 音标
    public String             meaning;              // 释义
    public String             audio_url;            // 读音url
    public String             image_url;            // 图片url
    public String             sentence;             // 例句
    public String             sentence_meaning;     // 例句释义
}
