/*
 * Maps a course type to a paper type by asking QInfoEntity whether that number names a question
 * type.
 */
package com.pelbelor.fep.aphone.config;

import android.text.TextUtils;

import com.pelbelor.fep.aphone.entity.question.QInfoEntity;

/**
 * Maps a course type to the type of the papers answered in it. Paper types are the question
 * source types that {@link QInfoEntity#getQuesTypeName(int)} names (1 to 14).
 */
public class CourseTypeUtil {

    /**
     * 试卷: the type of a paper in a course whose type is not itself a question source type.
     */
    private static final int PAPER_TYPE_EXAM = 4;

    /**
     * A course type that is also a question source type (for example 10 阅读提升 or 12 听力提升)
     * gives papers of that same type; any other course type, such as a course series type, gives
     * {@link #PAPER_TYPE_EXAM}.
     */
    public static int toPaperType(int courseType) {
        // TextUtils.isEmpty treats a null name and an empty one alike, so any type QInfoEntity
        // gives no name for returns PAPER_TYPE_EXAM, 4.
        if (!TextUtils.isEmpty(QInfoEntity.getQuesTypeName(courseType))) {
            return courseType;
        }
        return PAPER_TYPE_EXAM;
    }
}
