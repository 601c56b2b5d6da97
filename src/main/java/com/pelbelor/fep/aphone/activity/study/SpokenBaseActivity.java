/*
 * Drives one read-aloud lesson screen shared by the lesson modes. initComponentValue reads the
 * lesson id, loads the cached sentences, calls the onSentencesLoaded hook, sets up the player and
 * recorder and shows sentence 0. The position and currentScore fields tie the screen to the
 * recorder callbacks. onStart and keepResult always act on the sentence at position, and
 * showSentence resets currentScore to -1. Next is enabled only after a result in this attempt, and
 * canGoOn decides whether that result is enough. The bus registration in onCreate and the
 * unregistration in onDestroy bracket the LessonRedoEvent handler.
 */
package com.pelbelor.fep.aphone.activity.study;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.dao.LessonSentenceDao;
import com.pelbelor.fep.aphone.dialog.LessonResultDialog;
import com.pelbelor.fep.aphone.entity.PCLine;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;
import com.pelbelor.fep.aphone.event.LessonRedoEvent;
import com.pelbelor.fep.aphone.ui.RecorderVisulizerView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.recorder.AudioRecorder;
import com.pelbelor.qlyy.aphone.R;
import com.speech.eval.engine.core.model.EvalEngine;
import com.speech.eval.engine.core.model.EvalError;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import zhl.common.utils.JsonHp;

/**
 * 课后口语关卡: the sentences SpokenLessonLoader cached for a lesson, read aloud one after the other.
 * Each sentence shows its English and Chinese text; 原音 plays the downloaded standard audio, the
 * record button (held down) records the user and scores the recording, 我的录音 plays the user's
 * last recording. The score, the recording and the evaluation are kept on the sentence and saved back
 * to LessonSentenceDao. The next sentence opens once the current one has been scored this time;
 * after the last one LessonResultDialog lists the scores, and its 重读 button comes back here
 * through LessonRedoEvent.
 * <p>
 * The four ways into a lesson (练习, 闯关, PK, 自我挑战) differ only in what the subclasses give:
 * the lesson id, the title, a hint for each sentence, whether a score lets the user go on, and
 * what happens at the end.
 */
public abstract class SpokenBaseActivity extends TrackedActivity {

    /**
     * The score (0-100) shown green from here up, and the one 闯关 must reach to go on.
     */
    public static final int PASS_SCORE = 60;

    @ViewInject(R.id.tv_back)
    protected TextView backButton;
    @ViewInject(R.id.tv_title)
    protected TextView titleView;
    @ViewInject(R.id.tv_progress)
    protected TextView progressView;
    @ViewInject(R.id.tv_en)
    protected TextView englishView;
    @ViewInject(R.id.tv_cn)
    protected TextView chineseView;
    @ViewInject(R.id.tv_hint)
    protected TextView hintView;
    @ViewInject(R.id.tv_score)
    protected TextView scoreView;
    @ViewInject(R.id.tv_play_standard)
    protected TextView playStandardButton;
    @ViewInject(R.id.tv_play_mine)
    protected TextView playMineButton;
    @ViewInject(R.id.rv_recorder)
    protected RecorderVisulizerView recorderView;
    @ViewInject(R.id.tv_next)
    protected TextView nextButton;

    protected int lessonId;
    /**
     * Filled once from LessonSentenceDao; keepResult writes scores into these same objects and
     * saves the whole list back.
     */
    protected ArrayList<LessonSentenceEntity> sentences = new ArrayList<>();
    /**
     * The sentence on screen.
     */
    protected int position;
    /**
     * The score of the sentence on screen in this attempt; -1 until it is recorded.
     */
    protected int currentScore = -1;

    /**
     * A shared player from getInstance; stopped on next, on stop and when recording starts, and
     * released in onDestroy.
     */
    private AudioPlayer audioPlayer;
    private AudioRecorder recorder;

    /**
     * The lesson whose cached sentences are read, from this screen's extras.
     */
    protected abstract int readLessonId();

    protected abstract String getTitleText();

    /**
     * The line under the sentence; empty by default.
     */
    protected String getHint(int position) {
        return "";
    }

    /**
     * Whether this score lets the user go on to the next sentence; any score does by default.
     */
    protected boolean canGoOn(int score) {
        return true;
    }

    /**
     * Called once the sentences are read, before the first is shown.
     */
    protected void onSentencesLoaded() {
    }

    /**
     * After the last sentence: the scores in LessonResultDialog, offering to read the weakest
     * sentence again.
     */
    protected void onLessonFinished() {
        LessonResultDialog.newInstance(sentences, lowestScorePosition(), LessonResultDialog.TYPE_REREAD).show(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spoken_lesson);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        playStandardButton.setOnClickListener(this);
        playMineButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        // The lesson id must be read before the sentences are queried, and the title is set from
        // the subclass.
        lessonId = readLessonId();
        titleView.setText(getTitleText());
        sentences.addAll(LessonSentenceDao.getInstance().queryByLessonId(lessonId));
        // Runs after the list is filled and before showSentence(0), so a subclass can read or
        // change sentences first.
        onSentencesLoaded();
        audioPlayer = AudioPlayer.getInstance();
        initRecorder();
        showSentence(0);
    }

    private void initRecorder() {
        recorder = new AudioRecorder(this, recorderView);
        recorder.setNormalBackground(R.drawable.recorder_white_normal);
        recorder.setPressedBackground(R.drawable.recorder_white_press);
        recorder.setRecorderListener(new AudioRecorder.RecorderListener() {
            @Override
            public void onPrepare() {
                // Stops any audio playing so it is not picked up by the new recording.
                audioPlayer.stop();
            }

            @Override
            public void onStart() {
                // Uses the sentence on screen when recording starts; the same position picks the
                // sentence in keepResult.
                LessonSentenceEntity sentence = sentences.get(position);
                // remark_text is the text the recording is scored against. The recording is kept
                // in the app's files, one file a sentence, so last_audio_path stays playable.
                String path = new File(getFilesDir(), "spoken_record/" + lessonId + "_" + sentence.sentence_id + ".wav").getAbsolutePath();
                recorder.startEvaluate(sentence.sentence_id, sentence.remark_text, path, 1f);
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onFinish() {
                // When canGoOn refuses the current score, the user is asked to record again. In
                // the default mode every score is accepted.
                if (!canGoOn(currentScore)) {
                    toast("此句录音得分较低，请重新录音");
                }
            }

            @Override
            public void onError(EvalEngine engine, EvalError error, EvalEngine.ErrorType type, EvalEngine.Mode mode, Object mark, int duration) {
                // An error keeps currentScore and the next button unchanged, so the user can
                // simply record again.
                toast(error.getMessage());
            }

            @Override
            public void onResult(String result, String audioPath, EvalEngine.Mode mode, Object mark, int duration) {
                keepResult(result, audioPath);
            }
        });
    }

    /**
     * Keeps the evaluation on the sentence and saves the lesson's sentences again. The whole list
     * is saved so the cached rows stay in their order.
     */
    private void keepResult(String result, String audioPath) {
        // Overwrites the sentence's previous result, so only the latest recording and score are
        // kept.
        LessonSentenceEntity sentence = sentences.get(position);
        currentScore = scoreOf(result);
        sentence.last_score = currentScore;
        // No upload exists for these recordings: the result panel plays last_audio_url, so it
        // holds the local file as well.
        sentence.last_audio_path = audioPath;
        sentence.last_audio_url = audioPath;
        sentence.last_yun_json = result;
        LessonSentenceDao.getInstance().saveAll(sentences);

        showScore(currentScore);
        playMineButton.setEnabled(true);
        // Next is enabled by this attempt's score only. In the default mode any score enables it,
        // and a subclass can require more.
        nextButton.setEnabled(canGoOn(currentScore));
        recorder.showScore(currentScore);
    }

    /**
     * The average of the evaluated lines' scores (0-100), as LessonResultDialog shows it.
     */
    private static int scoreOf(String result) {
        // A null parse or an empty list of lines leaves the score at 0.
        PCResult pcResult = JsonHp.getGson().fromJson(result, PCResult.class);
        int score = 0;
        if (pcResult != null && pcResult.lines != null && !pcResult.lines.isEmpty()) {
            for (PCLine line : pcResult.lines) {
                score += line.score;
            }
            // Integer average that truncates: lines scored 80, 75 and 90 give 245 / 3 = 81.
            score /= pcResult.lines.size();
        }
        return score;
    }

    protected void showSentence(int position) {
        this.position = position;
        // Resetting to -1 and disabling next mean that a sentence shown again, also after 重读,
        // needs a new recording before the user can go on.
        currentScore = -1;
        LessonSentenceEntity sentence = sentences.get(position);
        progressView.setText(String.format(Locale.CHINESE, "%d/%d", position + 1, sentences.size()));
        englishView.setText(sentence.english_text);
        chineseView.setText(sentence.chinese_text);
        hintView.setText(getHint(position));
        scoreView.setText("");
        // A recording saved in an earlier session keeps 我的录音 available before the user records
        // again.
        playMineButton.setEnabled(!TextUtils.isEmpty(sentence.last_audio_path));
        // The last sentence's button reads 完成, and its tap calls onLessonFinished instead of
        // moving on.
        nextButton.setText(position == sentences.size() - 1 ? "完成" : "下一句");
        // Stays disabled until keepResult enables it for this attempt.
        nextButton.setEnabled(false);
    }

    private void showScore(int score) {
        scoreView.setText(String.format(Locale.CHINESE, "%d分", score));
        // 59 shows red and 60 shows green.
        scoreView.setTextColor(score < PASS_SCORE ? Color.parseColor("#ff4c4c") : Color.parseColor("#00c927"));
    }

    /**
     * The first sentence with the lowest last_score.
     */
    protected int lowestScorePosition() {
        int lowest = 0;
        for (int i = 1; i < sentences.size(); i++) {
            // The strict < keeps the earlier sentence on a tie. With scores 70, 55, 55 the result
            // is 1, and a single-sentence lesson gives 0.
            if (sentences.get(i).last_score < sentences.get(lowest).last_score) {
                lowest = i;
            }
        }
        return lowest;
    }

    /**
     * The average last_score of the lesson's sentences.
     */
    protected int averageScore() {
        int sum = 0;
        for (LessonSentenceEntity sentence : sentences) {
            sum += sentence.last_score;
        }
        // Integer division truncates: scores 70 and 85 give 155 / 2 = 77.
        return sum / sentences.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_play_standard:
                // Cancels any recording in progress before playback, so the two never run
                // together.
                recorder.onCancel();
                // SpokenLessonLoader downloads every standard audio to this path before entry.
                audioPlayer.play(AppConstants.examRecordPath(sentences.get(position).standard_audio_id), null, 0);
                break;
            case R.id.tv_play_mine:
                recorder.onCancel();
                audioPlayer.play(sentences.get(position).last_audio_path, null, 0);
                break;
            case R.id.tv_next:
                audioPlayer.stop();
                // From the last sentence this calls onLessonFinished again on each tap, because
                // the button stays enabled.
                if (position < sentences.size() - 1) {
                    showSentence(position + 1);
                } else {
                    onLessonFinished();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重读 in LessonResultDialog: back to that sentence.
     */
    public void onEventMainThread(LessonRedoEvent event) {
        // The redo starts as a fresh attempt on that sentence: the score is cleared and next is
        // disabled until the user records again.
        showSentence(event.position);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen stops playback and cancels any recording in progress.
        audioPlayer.stop();
        recorder.onCancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, then frees the player and recorder.
        EventBus.getDefault().unregister(this);
        audioPlayer.release();
        recorder.release();
    }
}
