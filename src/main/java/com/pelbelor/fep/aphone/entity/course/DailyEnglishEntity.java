/*
 * Describes one daily English item: its type, status and title, its image, video and audio URLs,
 * its text content and its questions. It also holds gold rewards for reporting a result and for
 * sharing. The user's own result, with score and audio, is nested in user_result, which is null
 * until set.
 */
package com.pelbelor.fep.aphone.entity.course;

import com.pelbelor.fep.aphone.entity.question.QInfoEntity;

import java.io.Serializable;
import java.util.List;

public class DailyEnglishEntity implements Serializable {

    public int                        resource_id;
    public int                        type;
    public int                        status;
    public String                     title;
    public String                     img_url;
    public String                     video_url;
    public String                     audio_url;
    public String                     video_img_url;
    public String                     type_name;
    public String                     content;
    public int                        result_reward_gold;  // 结果上报奖励魔豆
    public int                        share_reward_gold;   // 分享奖励魔豆
    public List<QInfoEntity> question_list;      //题目详情
    public int                        oral_coefficient; // 口语评测系数
    public int score_line; // 分数线
    public DailyEnglishUserResultEntity user_result;
}
