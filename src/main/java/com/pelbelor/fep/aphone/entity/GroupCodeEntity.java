/*
 * Pairs a class code with its course category number and that category's display name.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

public class GroupCodeEntity implements Serializable{

	public int 						course_type; // （int）班级课程分类
	public String                   course_type_name; // （string）班级课程分类的名字
	public String                   group_code; // （string）班级编码
}
