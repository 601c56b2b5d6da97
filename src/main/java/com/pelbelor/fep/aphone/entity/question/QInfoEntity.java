/*
 * Represents one question with its raw JSON content, answer, user answer and metadata, and builds
 * richer objects from them on demand. getQuestionDetail parses content into a QDetailEntity once
 * and caches it. getUserAnswer lazily builds a QUserAnswerEntity seeded with the guid, the
 * difficulty and, for classify 3, the parent guid. Equality and hashing rest on question_guid
 * alone, so collections treat two entries with the same guid as one question. The cached objects,
 * sub-question list and oral coefficient are marked Transient, so the xUtils database does not
 * store them.
 */
package com.pelbelor.fep.aphone.entity.question;

import com.lidroid.xutils.db.annotation.Transient;
import zhl.common.utils.DensityHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import zhl.common.utils.JsonHp;

public class QInfoEntity implements Serializable {

    public int source_id;
    public int source_type;
    public String question_guid;
    public int classify;
    public int model_id;
    public int degree_value;           // degree_value = 标准难度
    public String tag;
    public String add_time;
    public String content;// 题目数据结构
    public String user_answer; // 用户答案
    public String remark;
    public String parent_guid; // 父题ID
    public String answer; // 题目答案
    public int if_collection; // 是否收藏
    public String                 analysis;
    /**
     * Starts at -1 so it differs from any coefficient that was actually set.
     */
    @Transient
    public int oral_coefficient =-1 ;// 口语评测系数

     /**
      * Maps a question source number to a Chinese display label for numbers 1 to 14. Any other
      * number, including 0 or a negative, falls through every case and returns an empty string,
      * never null.
      */
     public static String getQuesTypeName( int quesType){
        String type = "";
        switch (quesType) {
            case 1:
                type="单词-考一考";
                break;
            case 2:
                type="做作业-做练习";
                break;
            case 3:
                type="做作业-背单词";
                break;
            case 4:
                type="试卷";
                break;
            case 5:
                type="课外提升";
                break;
            case 6:
                type="小升初";
                break;
            case 7:
                type="早读";
                break;
            case 8:
                type="课前预习";
                break;
            case 9:
                type="课后巩固";
                break;
            case 10:
                type="阅读提升";
                break;
            case 11:
                type="语法提升";
                break;
            case 12:
                type="听力提升";
                break;
            case 13:
                type="乐配音";
                break;
            case 14:
                type="欧美拓展";
                break;
        }
        return type;
    }


    @Transient
    private QDetailEntity questionDetail;  //题目内容
    @Transient
    private QUserAnswerEntity userAnswer;   //用户答案

    /**
     * Starts empty so sub-question answers can be added directly.
     */
    @Transient
    //如果该题为复合题才有，保存所有子题答案
    public List<QInfoEntity> subQuestionList = new ArrayList<QInfoEntity>();
    /**
     * Parses content once and caches the result. Returns null while content is empty by
     * DensityHelper.isEmpty. After caching, later changes to content are ignored.
     */
    public QDetailEntity getQuestionDetail() {
        if (questionDetail == null && !DensityHelper.isEmpty(content)) {
            questionDetail = JsonHp.getGson().fromJson(content,
                    QDetailEntity.class);
        }
        return questionDetail;
    }

    /**
     * Creates the answer once and then returns that same object, so edits made by callers persist.
     * Values copied at creation do not follow later changes to question_guid, degree_value or
     * parent_guid. setUserAnswer can replace the cached answer.
     */
    public QUserAnswerEntity getUserAnswer() {
        if (userAnswer == null) {
            userAnswer = new QUserAnswerEntity();
            userAnswer.question_guid =  question_guid;
            userAnswer.degree =  degree_value;
            // Only classify 3 copies parent_guid into the answer; for other values the new answer
            // keeps its own default.
            if (classify == 3) {
                userAnswer.parent_guid = parent_guid;
            }
        }
        return userAnswer;
    }

    /**
     * Two entries are equal when question_guid matches, whatever the other fields hold; the hash
     * follows it. Other types fall back to identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof QInfoEntity) {
            return question_guid == null ? ((QInfoEntity) o).question_guid == null : question_guid.equals(((QInfoEntity) o).question_guid);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return question_guid == null ? 0 : question_guid.hashCode();
    }

    public void setUserAnswer(QUserAnswerEntity userAnswer) {
        this.userAnswer = userAnswer;
    }
}
