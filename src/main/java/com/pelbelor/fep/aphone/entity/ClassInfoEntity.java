/*
 * Carries only what joining needs: the teacher name to show for confirmation, and the class id to
 * send.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A class found by search, with the teacher name the user must confirm before joining.
 */
public class ClassInfoEntity implements Serializable {

    public String             teacher_name;         // 老师姓名
    public int                class_id;             // 班级id
}
