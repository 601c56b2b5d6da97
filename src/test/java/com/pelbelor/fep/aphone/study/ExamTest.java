package com.pelbelor.fep.aphone.study;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.CourseQuestionScoreActivity;
import com.pelbelor.fep.aphone.activity.course.ExamQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.question.QuestionResultActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.ui.normal.RoundProgressBar;
import com.pelbelor.fep.aphone.ui.question.QViewPager;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.pelbelor.fep.aphone.StubServer.texts;
import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The exam of a catalog (module 5) as the study guide opens it, answered through its question views;
 * spoken answers are recorded through AudioRecord (a voice of 2 s after 0.3 s of quiet) and scored
 * by the speech engine; then the score screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    @Rule
    public StubServer stub = new StubServer();
    private final List<CatalogStatusEvent> events = new ArrayList<>();
    private long recorded;

    @Before
    public void setUp() {
        stub.signIn();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, recorded++) {
                    data[offset + i] = recorded > 4800 && recorded < 36800 ? (short) (Math.sin(recorded / 5.0) * 10000) : 0;
                }
                return size;
            }
        });
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(CatalogStatusEvent event) {
        events.add(event);
    }

    private ExamQuestionActivity openExam(int catalogId) {
        CourseCatalogEntity catalog = new CourseCatalogEntity();
        catalog.catalog_id = catalogId;
        StudyGuideActivity guide = Robolectric.buildActivity(StudyGuideActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudyGuideActivity.class).putExtra("CATALOG", catalog)).setup().get();
        ListView list = guide.findViewById(R.id.lv_resources);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CourseResourceEntity) list.getAdapter().getItem(i)).module_id == 5) {
                list.performItemClick(null, i, 0);
            }
        }
        waitUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ExamQuestionActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
    }

    private static View page(ExamQuestionActivity exam, int index) {
        QViewPager pager = exam.findViewById(R.id.vp_pager);
        pager.setCurrentItem(index);
        StubServer.waitUntil(() -> true);
        return ((ViewGroup) pager).getChildAt(index);
    }

    /** Holds the record button while the voice is recorded, lets it go, and waits for the score. */
    private void speak(View question) {
        recorded = 0;
        View recorder = question.findViewById(R.id.rv_recorder);
        long now = SystemClock.uptimeMillis();
        recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitUntil(() -> recorded > 40000);
        recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> question.findViewById(R.id.btn_next).isEnabled());
    }

    private CourseQuestionScoreActivity submit(ExamQuestionActivity exam, View last) {
        last.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
        CourseQuestionScoreActivity score = Robolectric.buildActivity(CourseQuestionScoreActivity.class,
                shadowOf(exam).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return score;
    }

    @Test
    public void spokenExamRefusesUnansweredThenScoresAndShowsTheResults() {
        ExamQuestionActivity exam = openExam(2011);
        assertEquals("练习：字母A", ((TextView) exam.findViewById(R.id.tv_title)).getText().toString());
        speak(page(exam, 0));
        View last = page(exam, 1);
        assertEquals("2", ((TextView) exam.findViewById(R.id.tv_current_page)).getText().toString());
        last.findViewById(R.id.btn_next).performClick();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(texts(exam).length() > 0 && ((TextView) refusal.findViewById(R.id.tv_confirm_message)).getText()
                .toString().equals("还有题目未完成，不能提交结果."));
        refusal.findViewById(R.id.btn_confirm_positive).performClick();
        assertFalse(refusal.isShowing());
        assertTrue(texts(exam).contains("已答 1 / 2 题"));
        assertTrue(shadowOf(exam).peekNextStartedActivity() == null);

        speak(last);
        CourseQuestionScoreActivity score = submit(exam, last);
        assertEquals("100", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(3, (int) ((RatingBar) score.findViewById(R.id.rb_stars)).getRating());
        assertEquals(100, ((RoundProgressBar) score.findViewById(R.id.progress)).getProgress());
        score.findViewById(R.id.btn_retry).performClick();
        Intent results = shadowOf(score).getNextStartedActivity();
        assertEquals(QuestionResultActivity.class.getName(), results.getComponent().getClassName());
        QuestionResultActivity result = Robolectric.buildActivity(QuestionResultActivity.class, results).setup().get();
        assertTrue(texts(result).contains("得分：100分"));
        score.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(score).getNextStartedActivity();
        assertEquals(StudyGuideActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("AGAIN", true));
        assertEquals(2, events.get(events.size() - 1).studyStatus);
    }

    @Test
    public void choiceAndSpokenAnswersScoreByDegreeAndRetryReopensTheExam() {
        ExamQuestionActivity exam = openExam(1011);
        ((ViewGroup) page(exam, 0).findViewById(R.id.ll_options)).getChildAt(1).performClick();
        ((ViewGroup) page(exam, 1).findViewById(R.id.ll_options)).getChildAt(2).performClick();
        View last = page(exam, 2);
        speak(last);
        CourseQuestionScoreActivity score = submit(exam, last);
        assertEquals("66", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(1, (int) ((RatingBar) score.findViewById(R.id.rb_stars)).getRating());
        assertEquals("再练一次", ((TextView) score.findViewById(R.id.btn_retry)).getText().toString());
        score.findViewById(R.id.btn_retry).performClick();
        assertTrue(shadowOf(score).getNextStartedActivity().getBooleanExtra("AGAIN", false));
    }
}
