/*
 * Links a user's extra resource, given by id and type, to a resource shown for it, with that
 * resource's id, type and display name.
 */
package com.pelbelor.fep.aphone.entity.course;

import java.io.Serializable;

public class CourseExtraPermissionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id; // 编号
    public int uid; // 用户编号
    public int resource_id; // 资源编号
    public int resource_type; // 资源类型
    public int show_resource_id;//显示的资源id
    public int show_resource_type; //显示的资源类型
    public String show_resource_name; //显示的资源名称
}
