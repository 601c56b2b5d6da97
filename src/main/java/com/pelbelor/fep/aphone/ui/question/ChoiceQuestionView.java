/*
 * Shows one choice question from its QDetailEntity. bindTrunk fills the title, picture and audio
 * button, and bindOptions inflates one tappable row per arrow, with a letter prefix and the
 * arrow's id as its tag. refresh then colours the rows from chosenId and the schema. setQuestion
 * must run first, since refresh, isRight and getUserAnswerView read the question fields. Tapping a
 * row stores its id and, outside tests, posts QUESTION_CHECK_ANSWER. The next button posts
 * whichever event updateButton last stored in its tag, and audio goes through the shared
 * AudioPlayer, whose listener animates the play button's right-hand drawable.
 */
package com.pelbelor.fep.aphone.ui.question;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.question.QArrowEntity;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QSchema;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.utils.DensityHelper;

/**
 * A single-choice question: the trunk (text, picture, audio) and one option a row. The answer is
 * the chosen option's id; it is right when it equals the question's answer.
 */
public class ChoiceQuestionView extends QuestionView {

    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.sdv_image)
    private SimpleDraweeView imageView;
    @ViewInject(R.id.tv_play)
    private TextView playButton;
    @ViewInject(R.id.ll_options)
    private LinearLayout optionsLayout;
    @ViewInject(R.id.btn_next)
    private Button nextButton;

    private QInfoEntity questionInfo;
    private QDetailEntity detailEntity;
    /**
     * May be null; refresh then treats the question as not in review and leaves the button's text
     * and tag as they were.
     */
    private QStateEntity stateEntity;
    private final List<TextView> optionViews = new ArrayList<>();
    /** The id of the chosen option, -1 while none is chosen. */
    private int chosenId = -1;
    /**
     * The app-wide player: the listener set in playAudio replaces whatever listener another screen
     * had set on it.
     */
    private AudioPlayer audioPlayer = AudioPlayer.getInstance();
    /**
     * The play button's animated drawable for the clip in hand, or null when that drawable is not
     * an AnimationDrawable.
     */
    private AnimationDrawable animation;

    public ChoiceQuestionView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.question_choice_view, this, true);
        // Injection fills the @ViewInject fields from the inflated layout; every method below uses
        // those fields.
        ViewUtils.inject(this, view);
    }

    @Override
    public void setQuestion(QInfoEntity questionInfo, QStateEntity stateEntity) {
        this.questionInfo = questionInfo;
        this.detailEntity = questionInfo.getQuestionDetail();
        this.stateEntity = stateEntity;
        // Options are rebuilt before refresh, because refresh walks optionViews to set each row's
        // state.
        bindTrunk();
        bindOptions();
        refresh();
    }

    private void bindTrunk() {
        if (detailEntity == null || detailEntity.trunk == null) {
            return;
        }
        titleView.setText(detailEntity.trunk.content);
        // A missing picture or audio URL hides its view, so a view reused for another question
        // does not keep the previous question's picture or button.
        if (TextUtils.isEmpty(detailEntity.trunk.img_url)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageURI(Uri.parse(detailEntity.trunk.img_url));
        }
        if (TextUtils.isEmpty(detailEntity.trunk.audio_url)) {
            playButton.setVisibility(GONE);
        } else {
            playButton.setVisibility(VISIBLE);
            playButton.setOnClickListener(this);
        }
    }

    private void bindOptions() {
        // Rows are cleared even when there are no arrows, so such a question shows no options.
        optionsLayout.removeAllViews();
        optionViews.clear();
        if (detailEntity == null || detailEntity.arrows == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < detailEntity.arrows.size(); i++) {
            QArrowEntity arrow = detailEntity.arrows.get(i);
            TextView option = (TextView) inflater.inflate(R.layout.question_choice_option, optionsLayout, false);
            // A, B, C ... before each option's text
            option.setText((char) ('A' + i) + ". " + arrow.text);
            // The arrow id is stored as an Integer. onClick recognises option rows by this Integer
            // tag, and refresh and getUserAnswerView read it back.
            option.setTag(arrow.id);
            option.setOnClickListener(this);
            optionsLayout.addView(option);
            optionViews.add(option);
        }
    }

    @Override
    public QInfoEntity getQuestionInfo() {
        return questionInfo;
    }

    @Override
    public void setState(QStateEntity stateEntity) {
        // Only stores the state; the views change when refresh runs.
        this.stateEntity = stateEntity;
    }

    @Override
    public void refresh() {
        // In review all rows are disabled. The row whose id matches the answer turns the right
        // colour even if it was chosen, a chosen row that does not match turns the wrong colour,
        // and the rest keep the normal colour.
        boolean review = stateEntity != null && stateEntity.questionSchema == QSchema.Schema_Show_Result;
        for (TextView option : optionViews) {
            int id = (Integer) option.getTag();
            option.setSelected(id == chosenId);
            option.setEnabled(!review);
            // The id is compared as text with the trimmed answer: id 12 matches " 12 ", but not
            // "012".
            if (review && String.valueOf(id).equals(rightAnswer())) {
                option.setTextColor(getResources().getColor(R.color.question_option_right));
            } else if (review && id == chosenId) {
                option.setTextColor(getResources().getColor(R.color.question_option_wrong));
            } else {
                option.setTextColor(getResources().getColor(R.color.question_option_text));
            }
        }
        // Outside review the button enables only once an option is chosen.
        nextButton.setEnabled(review || canSubmit());
        if (stateEntity != null) {
            updateButton(nextButton, stateEntity);
        }
    }

    /**
     * The same rules as the speaking questions: an exam shows the button only on its last
     * question; the last question submits (or ends a review), the others go on to the next.
     */
    @Override
    public void updateButton(Button confirmButton, QStateEntity stateEntity) {
        // Example for Schema_Test on a middle question: the button becomes visible and gets its
        // general label, then the test block below sets its label and QUESTION_NEXT again. In an
        // exam the earlier questions stay GONE, and the last one is made VISIBLE again by the
        // submit branch.
        if (stateEntity.questionSchema == QSchema.Schema_Exam) {
            confirmButton.setVisibility(GONE);
        } else {
            confirmButton.setVisibility(VISIBLE);
        }

        if (stateEntity.isLast) {
            if (stateEntity.questionSchema == QSchema.Schema_Show_Result) {
                confirmButton.setText("结束");
                confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_BROWSE_FINISH);
            } else {
                confirmButton.setText("提交");
                confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_SUBMIT);
                confirmButton.setVisibility(VISIBLE);
            }
        } else {
            if (stateEntity.questionSchema == QSchema.Schema_Show_Result) {
                confirmButton.setText("下一题");
            } else {
                confirmButton.setText("继续");
            }
            confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_NEXT);
        }

        // This runs after the general rules and overrides them for tests: the last test question
        // posts QUESTION_SUBMIT with a label of its own.
        if (stateEntity.questionSchema == QSchema.Schema_Test) {
            if (stateEntity.isLast) {
                confirmButton.setText("下一步");
                confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_SUBMIT);
            } else {
                confirmButton.setText("继续");
                confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_NEXT);
            }
        }
        // onClick posts only when the clicked view is nextButton, reading the event type back from
        // its tag.
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DensityHelper.isFastDoubleClick(v.getId(), 300)) {
            return;
        }
        if (v == nextButton) {
            // The event type is the tag that updateButton last stored on the button.
            EventBus.getDefault().post(new QuestionEvent((QuestionEvent.QuestionEventType) nextButton.getTag(), stateEntity));
        } else if (v == playButton) {
            // isPlaying is true while the clip is still preparing, so a tap during loading stops
            // it instead of starting it again.
            if (audioPlayer.isPlaying()) {
                stopAudio();
            } else {
                playAudio();
            }
        } else if (v.getTag() instanceof Integer) {
            choose((Integer) v.getTag());
        }
    }

    /** Choosing an option answers the question; outside a test the screen is told to check it. */
    private void choose(int id) {
        // Tapping the chosen row again keeps it chosen; no tap clears a choice.
        chosenId = id;
        refresh();
        if (stateEntity != null && stateEntity.questionSchema != QSchema.Schema_Test) {
            EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_CHECK_ANSWER, stateEntity));
        }
    }

    @Override
    public void restoreAnswer(QUserAnswerEntity userAnswerEntity) {
        // A null entity or answer keeps the current choice; text that is not a whole number, such
        // as "A", resets it to -1.
        if (userAnswerEntity != null && userAnswerEntity.answer != null) {
            try {
                chosenId = Integer.parseInt(userAnswerEntity.answer.toString().trim());
            } catch (NumberFormatException e) {
                chosenId = -1;
            }
        }
        refresh();
    }

    @Override
    public int getDegree() {
        return questionInfo.degree_value;
    }

    @Override
    public boolean canSubmit() {
        return chosenId != -1;
    }

    @Override
    public boolean isRight() {
        // -1 never counts as right, even if the answer text is "-1".
        return chosenId != -1 && String.valueOf(chosenId).equals(rightAnswer());
    }

    private String rightAnswer() {
        // An empty string when there is no question or no answer, so no id matches and nothing
        // counts as right.
        return questionInfo == null || questionInfo.answer == null ? "" : questionInfo.answer.trim();
    }

    @Override
    public String getUserAnswerString() {
        // The same text form that isRight compares, so a stored answer comes back through
        // restoreAnswer's parseInt.
        return chosenId == -1 ? "" : String.valueOf(chosenId);
    }

    @Override
    public View getUserAnswerView() {
        TextView answerView = new com.pelbelor.fep.aphone.ui.normal.TextView(getContext());
        String answer = "答案：";
        for (int i = 0; i < optionViews.size(); i++) {
            // Appends the whole row text of the matching option, letter prefix included: for
            // answer id 7 on the second row, "B. " and that option's text.
            if (String.valueOf(optionViews.get(i).getTag()).equals(rightAnswer())) {
                answer += optionViews.get(i).getText();
            }
        }
        if (!TextUtils.isEmpty(questionInfo.analysis)) {
            answer += "\n解析：" + questionInfo.analysis;
        }
        answerView.setText(answer);
        // setTextSize(float) takes sp.
        answerView.setTextSize(18);
        return answerView;
    }

    @Override
    public void playAudio() {
        if (detailEntity == null || detailEntity.trunk == null || TextUtils.isEmpty(detailEntity.trunk.audio_url)) {
            return;
        }
        // Any clip in hand is stopped before the new listener is set, so the previous listener,
        // not this one, hears that onStop.
        audioPlayer.stop();
        // Index 2 of getCompoundDrawables is the right-hand drawable; only an AnimationDrawable
        // there is animated.
        Drawable speaker = playButton.getCompoundDrawables()[2];
        animation = speaker instanceof AnimationDrawable ? (AnimationDrawable) speaker : null;
        audioPlayer.setPlayerListener(new MediaStateHolder.PlayerListener() {
            @Override
            public void onPlay() {
                if (animation != null) {
                    animation.start();
                }
            }

            @Override
            public void onPause() {
                stopAnimation();
            }

            @Override
            public void onStop() {
                stopAnimation();
            }

            @Override
            public void onComplete() {
                stopAnimation();
            }
        });
        // With no completion listener, the end of the clip reaches onComplete above; 0 means the
        // length is not known in advance.
        audioPlayer.play(detailEntity.trunk.audio_url, null, 0);
    }

    private void stopAnimation() {
        if (animation != null) {
            animation.stop();
            // Selecting frame 0 puts the icon back on its first frame once the animation stops.
            animation.selectDrawable(0);
        }
    }

    @Override
    public void stopAudio() {
        // The listener hears onStop only if a clip was preparing, playing or paused.
        audioPlayer.stop();
    }
}
