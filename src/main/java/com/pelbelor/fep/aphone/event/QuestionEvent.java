/*
 * One event class covers every navigation step from a question view; receivers switch on type and
 * cast data to match, so the payload must fit the type posted.
 */
package com.pelbelor.fep.aphone.event;

/**
 * Posted by a question view. data is the view's QStateEntity, or the page index for
 * QUESTION_GO_PAGE.
 */
public class QuestionEvent {

    public enum QuestionEventType {
        QUESTION_CHECK_ANSWER,  // 检查答案
        QUESTION_NEXT,          // 下一题
        QUESTION_SUBMIT,        // 提交
        QUESTION_SUB_NEXT_DONE, // 子题切换完成
        QUESTION_GO_PAGE,       // 跳到某题
        QUESTION_BROWSE_FINISH  // 浏览结束
    }

    public QuestionEventType type;
    public Object            data;

    public QuestionEvent(QuestionEventType type, Object data) {
        this.type = type;
        this.data = data;
    }
}
