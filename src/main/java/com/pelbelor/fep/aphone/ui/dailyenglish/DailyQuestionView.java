package com.pelbelor.fep.aphone.ui.dailyenglish;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.qlyy.aphone.R;

/**
 * Holds a question's info and its detail. The next button is routed to onClick, which only reads
 * the clicked view's id.
 */
public class DailyQuestionView extends FrameLayout implements View.OnClickListener {
    @ViewInject(R.id.tv_score) TextView scoreView;
    @ViewInject(R.id.ll_arrows) LinearLayout arrowsLayout;
    @ViewInject(R.id.tv_question_tips) TextView tipsView;
    @ViewInject(R.id.btn_next) Button nextButton;
    private QInfoEntity info;
    private QDetailEntity detail;
    public DailyQuestionView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this, LayoutInflater.from(getContext()).inflate(R.layout.question_choose_daily_view, this));
    }

    /**
     * info must be non-null, because loadDetail reads the detail from it straight away.
     */
    public void setData(QInfoEntity info) {
        this.info = info;
        bindClick();
        loadDetail();
    }

    private void bindClick() {
        nextButton.setOnClickListener(this);
    }

    private void loadDetail() {
        detail = info.getQuestionDetail();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
    }
}
