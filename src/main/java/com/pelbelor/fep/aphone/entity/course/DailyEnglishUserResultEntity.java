/*
 * Holds one user's recorded response to a daily English item: avatar, name and uid, score and sort
 * value, and praise count and state. It also holds the audio with its length, the evaluation JSON
 * text and the remarks.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;
import java.util.List;

public class DailyEnglishUserResultEntity implements Serializable{

    public String  avatar_url;
    public int     score;
    public int     praise_num;
    public int     record_id;
    public int     sort;
    public String   audio_url;
    public int   audio_span_time;
    public String   user_name;
    public String   audio_result_json; // 评测结果json数据
    public int is_praise; //是否点赞 1已点赞 2未点赞
    public List<String> remark; // 评论
    public long uid; //uid

}
