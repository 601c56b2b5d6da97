/*
 * Shows the result of a finished paper: the score at the top and a list with one row per answered
 * question. start copies the questions and paper into the Intent. initComponentValue flattens
 * composite questions into their sub-questions and sets the adapter. For each row, the adapter
 * builds the question text, the right or wrong mark, and the user's and right answers through the
 * static text helpers. Those helpers choose between spoken, choice and plain display by looking at
 * the question detail.
 */
package com.pelbelor.fep.aphone.activity.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.entity.question.QArrowEntity;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zhl.common.base.BaseActivity;

/**
 * 做题结果: the paper's score and each answered question with the user's answer, the right answer,
 * whether it was right, and the analysis. A composite question is shown as its sub-questions.
 */
public class QuestionResultActivity extends BaseActivity {
    /**
     * Intent keys used only between start and initComponentValue.
     */
    private static final String EXTRA_QUESTIONS = "QUESTIONS";
    private static final String EXTRA_PAPER = "PAPER";

    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.tv_score)
    TextView scoreView;
    @ViewInject(R.id.lv_questions)
    ListView questionList;

    /** The questions as answered, composite ones replaced by their sub-questions. */
    private List<QInfoEntity> questions = new ArrayList<QInfoEntity>();

    /**
     * questions carry their user answers (QInfoEntity.getUserAnswer()); paper gives the score.
     */
    public static void start(Activity activity, List<QInfoEntity> questions, PaperEntity paper) {
        Intent intent = new Intent(activity, QuestionResultActivity.class);
        // Copied into an ArrayList because the extra must be Serializable and a List type is not;
        // this also keeps later changes to the caller's list out of the result.
        intent.putExtra(EXTRA_QUESTIONS, new ArrayList<QInfoEntity>(questions));
        intent.putExtra(EXTRA_PAPER, paper);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_result_activity);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        // Unchecked cast; start always stores an ArrayList of QInfoEntity under this key.
        List<QInfoEntity> answered = (List<QInfoEntity>) getIntent().getSerializableExtra(EXTRA_QUESTIONS);
        PaperEntity paper = (PaperEntity) getIntent().getSerializableExtra(EXTRA_PAPER);
        // A null or empty list closes the screen with a toast instead of showing an empty page.
        if (answered == null || answered.isEmpty()) {
            toast("没有做题结果");
            finish();
            return;
        }
        // A composite question is replaced by its sub-questions, so the row numbers count
        // sub-questions. For example, one plain question and a composite of three give rows 1 to
        // 4.
        for (QInfoEntity q : answered) {
            if (q.subQuestionList != null && !q.subQuestionList.isEmpty()) {
                questions.addAll(q.subQuestionList);
            } else {
                questions.add(q);
            }
        }
        // Without a paper the score line is hidden, and the list is still shown.
        if (paper != null) {
            scoreView.setText("得分：" + paper.score + "分");
        } else {
            scoreView.setVisibility(View.GONE);
        }
        questionList.setAdapter(new ResultAdapter());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /** A spoken question has a text to read (oral_content); its answer is the scores it got. */
    private static boolean isSpoken(QDetailEntity detail) {
        // Checked before isChoice in both text helpers, so a spoken question with options still
        // shows scores.
        return detail != null && detail.trunk != null && !TextUtils.isEmpty(detail.trunk.oral_content);
    }

    private static boolean isChoice(QDetailEntity detail) {
        return detail != null && detail.arrows != null && !detail.arrows.isEmpty();
    }

    /** The numbers in an answer: "[2]", "2" and "1,3" all give their ids. */
    private static List<Integer> numbers(String text) {
        List<Integer> list = new ArrayList<Integer>();
        // Extracts every signed run of digits. "[8500,-1]" gives 8500 and -1, and "1,3" gives 1
        // and 3.
        Matcher m = Pattern.compile("-?\\d+").matcher(text);
        while (m.find()) {
            try {
                list.add(Integer.parseInt(m.group()));
            } catch (NumberFormatException e) {
                // too long to be an id or a score
            }
        }
        return list;
    }

    /** The options with these ids, as "B. Hello"; an unknown id is shown as it is. */
    private static String options(QDetailEntity detail, String ids) {
        StringBuilder sb = new StringBuilder();
        // Each id is looked up by arrow.id, and its letter comes from the option's position in
        // arrows. With arrows whose ids are 11, 12 and 13, the answer "12" shows as "B. " plus
        // option 12's text, and "99" shows as "99".
        for (int id : numbers(ids)) {
            String text = String.valueOf(id);
            for (int i = 0; i < detail.arrows.size(); i++) {
                QArrowEntity arrow = detail.arrows.get(i);
                if (arrow.id == id) {
                    // The letter is 'A' plus the index; beyond 26 options it runs past 'Z' into
                    // other characters.
                    text = (char) ('A' + i) + ". " + arrow.text;
                    break;
                }
            }
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * The user's answer as shown. A spoken question's answer is its score x100 (SpeakQuestionView)
     * or the JSON array of its attempts' scores x100, -1 for an attempt not made (SpeakStarsView).
     */
    private static String userAnswerText(QInfoEntity q, QDetailEntity detail) {
        QUserAnswerEntity userAnswer = q.getUserAnswer();
        // answer is an Object, so it is turned to text and trimmed; null and blank both count as
        // not answered.
        String answer = userAnswer.answer == null ? "" : userAnswer.answer.toString().trim();
        if (answer.isEmpty()) {
            return "你的答案：未作答";
        }
        if (isSpoken(detail)) {
            StringBuilder sb = new StringBuilder();
            // Negative entries (attempts not made) are skipped, and each score is divided by 100.
            // "[8500,-1,7250]" shows as 85分、72分. If every entry is negative, the result is 未作答.
            for (int score : numbers(answer)) {
                if (score < 0) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(score / 100).append("分");
            }
            return "你的得分：" + (sb.length() > 0 ? sb.toString() : "未作答");
        }
        if (isChoice(detail)) {
            return "你的答案：" + options(detail, answer);
        }
        return "你的答案：" + answer;
    }

    /** The right answer as shown, or null when the question gives none. */
    private static String rightAnswerText(QInfoEntity q, QDetailEntity detail) {
        // The first check catches null and "", the second catches an answer of only spaces.
        if (TextUtils.isEmpty(q.answer) || TextUtils.isEmpty(q.answer.trim())) {
            return null;
        }
        if (isSpoken(detail)) {
            // For a spoken question, the answer field holds the translation.
            return "翻译：" + q.answer.trim();
        }
        if (isChoice(detail)) {
            return "正确答案：" + options(detail, q.answer);
        }
        return "正确答案：" + q.answer.trim();
    }

    private class ResultAdapter extends BaseAdapter {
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
            ResultHolder holder;
            // Rows are recycled: the holder is made once for each inflated view and reused through
            // the tag. Every field is therefore set below on each call, hidden ones included.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.question_result_item, parent, false);
                holder = new ResultHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResultHolder) convertView.getTag();
            }
            QInfoEntity q = questions.get(position);
            QDetailEntity detail = q.getQuestionDetail();

            // A missing detail, trunk or content shows only the number, e.g. "3. ".
            String content = detail != null && detail.trunk != null && detail.trunk.content != null
                    ? detail.trunk.content : "";
            // HTML is parsed only when the trunk says so; otherwise tags would appear as plain
            // text.
            if (detail != null && detail.trunk != null && detail.trunk.isHtmlText()) {
                holder.questionView.setText(Html.fromHtml((position + 1) + ". " + content));
            } else {
                holder.questionView.setText((position + 1) + ". " + content);
            }

            // Only if_right == 1 counts as right; every other value shows 错误 in red.
            boolean right = q.getUserAnswer().if_right == 1;
            holder.resultView.setText(right ? "正确" : "错误");
            holder.resultView.setTextColor(Color.parseColor(right ? "#69da8a" : "#ff4141"));

            holder.userAnswerView.setText(userAnswerText(q, detail));

            String rightAnswer = rightAnswerText(q, detail);
            // A row reused from a question with a right answer must be hidden again when this
            // question has none.
            holder.rightAnswerView.setVisibility(rightAnswer == null ? View.GONE : View.VISIBLE);
            holder.rightAnswerView.setText(rightAnswer);

            // Null or empty analysis hides the line.
            boolean hasAnalysis = !TextUtils.isEmpty(q.analysis);
            holder.analysisView.setVisibility(hasAnalysis ? View.VISIBLE : View.GONE);
            holder.analysisView.setText(hasAnalysis ? "解析：" + q.analysis : "");
            return convertView;
        }
    }

    private class ResultHolder {
        ResultHolder(View view) {
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.tv_question)
        TextView questionView;

        @ViewInject(R.id.tv_result)
        TextView resultView;

        @ViewInject(R.id.tv_user_answer)
        TextView userAnswerView;

        @ViewInject(R.id.tv_right_answer)
        TextView rightAnswerView;

        @ViewInject(R.id.tv_analysis)
        TextView analysisView;
    }
}
