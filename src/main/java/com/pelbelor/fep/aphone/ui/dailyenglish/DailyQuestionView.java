/*
 * Binds one question to a trunk line and a column of option views, and records the option the user
 * picks on the question's own answer object. setData must come first: it keeps the info entity,
 * wires the next button and rebuilds the options from the entity's detail, and onClick reads that
 * entity. An option click marks only that option selected, stores its id string as the answer and
 * scores it. The next button posts QUESTION_NEXT with the same entity on the default EventBus.
 */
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
import com.pelbelor.fep.aphone.entity.question.QArrowEntity;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.qlyy.aphone.R;

import de.greenrobot.event.EventBus;

/**
 * Shows a question's trunk and its options. Picking an option keeps it as the user's answer and
 * enables the next button, which reports the answered question with QUESTION_NEXT.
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
        // The layout is inflated into this view, and then the @ViewInject fields are filled from
        // it; until this runs those fields are null, so the constructor does it before any
        // setData.
        ViewUtils.inject(this, LayoutInflater.from(getContext()).inflate(R.layout.question_choose_daily_view, this));
    }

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
        // A question with no trunk shows empty text.
        tipsView.setText(detail.trunk != null ? detail.trunk.content : "");
        // Cleared first so that a second setData replaces the options instead of adding to them.
        arrowsLayout.removeAllViews();
        for (QArrowEntity arrow : detail.arrows) {
            TextView option = new TextView(getContext());
            option.setText(arrow.text);
            // The id is kept as a String because onClick stores the tag as the answer and compares
            // it with string tokens of info.answer.
            option.setTag(String.valueOf(arrow.id));
            option.setBackgroundResource(R.drawable.question_choose_selector_daily_eng);
            option.setOnClickListener(this);
            arrowsLayout.addView(option);
        }
        // Next stays disabled until an option is tapped, so QUESTION_NEXT is never posted for an
        // unanswered question.
        nextButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_next) {
            EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_NEXT, info));
            return;
        }
        // Any click that is not the next button is treated as an option click.
        for (int i = 0; i < arrowsLayout.getChildCount(); i++) {
            arrowsLayout.getChildAt(i).setSelected(arrowsLayout.getChildAt(i) == view);
        }
        QUserAnswerEntity userAnswer = info.getUserAnswer();
        userAnswer.answer = view.getTag();
        // Only the first comma-separated token of the key counts: with info.answer " 3,5" and a
        // tapped tag "3", trim and split give "3", so if_right is 1; a null key always gives 0.
        userAnswer.if_right = info.answer != null && info.answer.trim().split(",")[0].equals(view.getTag()) ? 1 : 0;
        nextButton.setEnabled(true);
    }
}
