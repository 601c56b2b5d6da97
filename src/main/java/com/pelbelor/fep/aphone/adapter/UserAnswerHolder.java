/*
 * A thin holder that passes one user's daily-English result on to its row view.
 */
package com.pelbelor.fep.aphone.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.ui.dailyenglish.UserAnswerView;

/**
 * A row of DailyEnglishResultAdapter: its view is a UserAnswerView.
 */
public class UserAnswerHolder extends BaseViewHolder {

    /**
     * The view passed in must be a UserAnswerView, since setData casts itemView to that type.
     */
    public UserAnswerHolder(View view) {
        super(view);
    }

    /** Shows this user's result in the row. */
    public void setData(DailyEnglishUserResultEntity result) {
        ((UserAnswerView) itemView).setData(result);
    }
}
