/*
 * Serializable server data about one textbook; only GradeInfo has behaviour, turning its two
 * numeric codes into the label shown to the user.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A textbook type, with the exercise types and grade/volume choices offered for it.
 */
public class BookGradeVolumeEntity implements Serializable {

    public String             book_type_name;       // 教材名称

    /**
     * One exercise type offered for a textbook.
     */
    public static class ExerciseInfo implements Serializable {
        public String         exercise_type_name;   // 练习类型名称
    }

    /**
     * One grade and volume of a textbook.
     */
    public static class GradeInfo implements Serializable {
        /**
         * Indexed by grade_id - 1, so grade 1 is index 0 and grade 12 is the last entry.
         */
        private static final String[] GRADE_NAMES = {"一年级", "二年级", "三年级", "四年级", "五年级",
                "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三"};

        public int            grade_id;             // 年级 1-12
        public int            volume;               // 上下册: 1 上册, 2 下册

        /**
         * The grade and volume as shown to the user, for example grade_id 3 and volume 2 give
         * "三年级下册". A grade outside 1-12 gives an empty grade part; a volume other than 1 or 2
         * adds no volume part.
         */
        public String getGradeName() {
            // Bounds are checked before indexing, so grade_id 0 or 13 gives no grade part instead
            // of throwing; for example, grade_id 13 with volume 1 gives just "上册", and grade_id 10
            // with volume 3 gives "高一".
            String grade = grade_id >= 1 && grade_id <= GRADE_NAMES.length ? GRADE_NAMES[grade_id - 1] : "";
            if (volume == 1) {
                return grade + "上册";
            } else if (volume == 2) {
                return grade + "下册";
            }
            return grade;
        }
    }
}
