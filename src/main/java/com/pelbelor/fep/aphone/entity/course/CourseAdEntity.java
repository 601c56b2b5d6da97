/*
 * jump_op is kept as raw JSON text, to be parsed into a JumpOpEntity.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

/**
 * One ad of a carousel.
 */
public class CourseAdEntity implements Serializable {

    public String             image_url;            // 图片url
    public String             jump_op;              // 跳转操作 (JumpOpEntity JSON)
}
