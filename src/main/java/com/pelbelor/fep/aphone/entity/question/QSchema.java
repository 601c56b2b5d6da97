package com.pelbelor.fep.aphone.entity.question;

/**
 * Modes a question screen runs in. Declaration order fixes each ordinal.
 */
public enum QSchema {
    Schema_Practise,    //做练习
    Schema_Show_Result, //显示结果
    Schema_Exam,        //试卷
    Schema_Test         //测试
}
