/*
 * Mixes the sentence's fixed content with the user's latest try: last_audio_path is a recording on
 * this device, and last_audio_url is the remote one.
 */
package com.pelbelor.fep.aphone.entity.spoken;

import java.io.Serializable;

/**
 * One sentence of a speaking lesson, with the user's last evaluation of it.
 */
public class LessonSentenceEntity implements Serializable {

    public int                lesson_id;
    public int                sentence_id;
    public String             english_text;         // 英文
    public String             chinese_text;         // 中文
    public String             remark_text;          // 评测文本
    public int                standard_audio_id;    // 标准音频id
    public String             standard_audio_url;   // 标准音频url
    public int                last_score;           // 最后得分
    public String             last_audio_path;      // 最后录音的本地路径
    public String             last_audio_url;       // 最后录音url
    /**
     * Raw text, to be parsed into a PCResult for per-line scores; last_score is kept separately as
     * an int.
     */
    public String             last_yun_json;        // 最后评测结果 (PCResult JSON)
}
