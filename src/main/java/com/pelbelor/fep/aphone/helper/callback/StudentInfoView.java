package com.pelbelor.fep.aphone.helper.callback;

import com.pelbelor.fep.aphone.entity.me.StudentInfoProcessEntity;

/**
 * A screen that shows how far the student's profile is filled in (see GiftAnimator).
 */
public interface StudentInfoView {

    /** Some parts are missing: shows which. */
    void showCompletionStatus(StudentInfoProcessEntity entity);

    /** Every part is filled in: clears the hints. */
    void showAllCompleted();
}
