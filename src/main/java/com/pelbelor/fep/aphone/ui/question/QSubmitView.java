/*
 * Shows an answer sheet. showQuestions copies the list, counts answered questions (in
 * Schema_Show_Result, right ones) for the summary line, hides the submit button in review and
 * redraws the grid. CellAdapter draws each question as a cell numbered from 1, with a background
 * for its status. A tap on a cell posts QUESTION_GO_PAGE with its zero-based position. The submit
 * button posts QUESTION_SUBMIT with a new state that carries only the schema.
 */
package com.pelbelor.fep.aphone.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QSchema;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * The answer sheet of a paper: one numbered cell a question, marked answered or not (in a review,
 * right or wrong). Tapping a cell goes to that question (QUESTION_GO_PAGE with its index); the
 * submit button hands the paper in (QUESTION_SUBMIT).
 */
public class QSubmitView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(R.id.tv_submit_summary)
    private TextView summaryView;
    @ViewInject(R.id.gv_questions)
    private GridView questionGrid;
    @ViewInject(R.id.btn_submit)
    private Button submitButton;

    /**
     * A copy owned by this view, so changes to the caller's list do not reach the grid before the
     * next showQuestions.
     */
    private final List<QInfoEntity> questions = new ArrayList<>();
    private QSchema schema;
    /**
     * Reads questions and schema from the enclosing view each time a cell is drawn.
     */
    private final CellAdapter adapter = new CellAdapter();

    public QSubmitView(Context context) {
        super(context);
        initView(context);
    }

    public QSubmitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.question_submit_view, this, true);
        ViewUtils.inject(this, view);
        questionGrid.setAdapter(adapter);
        questionGrid.setOnItemClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /** Shows the sheet of questions as they are answered now. */
    public void showQuestions(List<QInfoEntity> questions, QSchema schema) {
        // A null list shows an empty sheet with a count of 0 of 0.
        this.questions.clear();
        if (questions != null) {
            this.questions.addAll(questions);
        }
        this.schema = schema;
        boolean review = schema == QSchema.Schema_Show_Result;
        int done = 0;
        for (QInfoEntity question : this.questions) {
            if (review ? isRight(question) : isAnswered(question)) {
                done++;
            }
        }
        // Example: 10 questions with 7 answered, not in review, gives the answered format with 7
        // and 10.
        summaryView.setText(String.format(Locale.CHINESE, review ? "答对 %d / %d 题" : "已答 %d / %d 题", done, this.questions.size()));
        submitButton.setVisibility(review ? GONE : VISIBLE);
        // The cells are drawn again from the new list and schema.
        adapter.notifyDataSetChanged();
    }

    /** Answered: a question with sub-questions once every sub-question is. */
    private static boolean isAnswered(QInfoEntity question) {
        // A classify 2 question with at least one sub-question is judged by its sub-questions, and
        // with an empty list by its own answer; such a question must have a non-null
        // subQuestionList.
        if (question.classify == 2 && question.subQuestionList.size() > 0) {
            for (QInfoEntity sub : question.subQuestionList) {
                // One unanswered sub-question makes the whole question unanswered: 3 of 4 answered
                // gives false.
                if (!sub.getUserAnswer().can_submit) {
                    return false;
                }
            }
            return true;
        }
        return question.getUserAnswer().can_submit;
    }

    private static boolean isRight(QInfoEntity question) {
        if (question.classify == 2 && question.subQuestionList.size() > 0) {
            for (QInfoEntity sub : question.subQuestionList) {
                // if_right must be exactly 1 for every sub-question; any other value counts as
                // wrong.
                if (sub.getUserAnswer().if_right != 1) {
                    return false;
                }
            }
            return true;
        }
        return question.getUserAnswer().if_right == 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the index in the list given to showQuestions, and it is posted as the
        // event's payload.
        EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_GO_PAGE, position));
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // the paper itself, not a sub-question, is handed in
            QStateEntity paperState = new QStateEntity();
            // Only the schema is set; every other field keeps QStateEntity's default.
            paperState.questionSchema = schema;
            EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_SUBMIT, paperState));
        }
    }

    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is used as it is: every branch below sets its text, background and
            // colour, so nothing of its earlier question remains.
            TextView cell = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.question_submit_item, parent, false));
            QInfoEntity question = questions.get(position);
            // Numbered from 1: position 0 reads "1".
            cell.setText(String.valueOf(position + 1));
            int background;
            int textColor;
            // In review a cell is only right or wrong, whether answered or not; an unanswered
            // question there shows as wrong unless its if_right is 1.
            if (schema == QSchema.Schema_Show_Result) {
                background = isRight(question) ? R.drawable.q_card_right : R.drawable.q_card_wrong;
                textColor = R.color.white;
            } else if (isAnswered(question)) {
                background = R.drawable.q_card_answered;
                textColor = R.color.white;
            } else {
                background = R.drawable.q_card_unanswered;
                textColor = R.color.question_option_text;
            }
            cell.setBackgroundResource(background);
            cell.setTextColor(getResources().getColor(textColor));
            return cell;
        }
    }
}
