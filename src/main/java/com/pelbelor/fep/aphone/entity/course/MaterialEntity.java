/*
 * Plain public values with no checks; which of the audio, image and video addresses applies
 * depends on the material, and on a new object the unset ones are null or 0.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * One material of a course resource (video, audio, picture or text).
 */
public class MaterialEntity implements Serializable {

    public int                material_id;          // 素材id
    public String             material_title;       // 素材标题
    public String             material_content;     // 素材内容
    public String             remark;               // 备注
    public int                video_id;             // 视频id
    public String             audio_url;            // 音频url
    public String             image_url;            // 图片url
    public String             video_url;            // 视频url
}
