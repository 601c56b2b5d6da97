/*
 * Binds each daily English user result to a UserAnswerView built in code, so no layout resource is
 * inflated. convert hands the entity to the holder's setData.
 */
package com.pelbelor.fep.aphone.adapter;

import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.ui.dailyenglish.UserAnswerView;

import java.util.List;

public class DailyEnglishResultAdapter extends BaseQuickAdapter<DailyEnglishUserResultEntity, UserAnswerHolder> {
    public DailyEnglishResultAdapter(@Nullable List data) {
        super(data);

    }

    @Override
    protected void convert(UserAnswerHolder viewHolder, DailyEnglishUserResultEntity data) {
        viewHolder.setData(data);
    }

    @Override
    protected UserAnswerHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // createBaseViewHolder wraps the code-built view into the adapter's holder type.
        return createBaseViewHolder(new UserAnswerView(parent.getContext()));
    }
}
