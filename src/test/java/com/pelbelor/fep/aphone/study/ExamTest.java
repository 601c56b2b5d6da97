/*
 * Drives a catalog's exam end to end on Robolectric, with every screen signed in through the stub
 * server rule. openExam follows the guide's exam item into an exam screen. page, tap, record and
 * speak then work its question views while a fake AudioRecord source feeds synthetic samples. The
 * recorded counter and the voice flag are shared between the test thread and the recorder's
 * reading thread, so both are volatile, and record resets the counter before each hold. Every
 * started screen is kept in screens so tearDown can close it, and onEvent collects the status
 * events posted on the default EventBus.
 */
package com.pelbelor.fep.aphone.study;

import android.app.Activity;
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
import com.pelbelor.fep.aphone.ui.question.QuestionView;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import static org.junit.Assert.assertNull;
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
    /**
     * Filled by onEvent from the default EventBus; the first test reads only the last event
     * posted, as the catalog's final status.
     */
    private final List<CatalogStatusEvent> events = new ArrayList<>();
    /**
     * Count of samples handed to the recorder since record last reset it; it is written on the
     * reading thread and polled by the test thread, hence volatile.
     */
    private volatile long recorded;
    /**
     * When false the source delivers only zeros, so a recording holds no voice; the second test
     * turns it off to make its recording fail.
     */
    private volatile boolean voice = true;

    @Before
    public void setUp() throws Exception {
        // Signs in before any screen is built, so the guide and exam that start later run as a
        // signed-in user.
        stub.signIn();
        // Every AudioRecord read is answered here: samples 0 to 4800 are zero, 4801 to 36799 are a
        // sine of amplitude 10000 while voice is true, and later ones are zero. For example, a
        // read of 1024 shorts starting with recorded at 4500 writes 301 zeros and then 723 sine
        // values.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, recorded++) {
                    data[offset + i] = voice && recorded > 4800 && recorded < 36800 ? (short) (Math.sin(recorded / 5.0) * 10000) : 0;
                }
                // Always reports the full size as read, so the recorder never sees a short or
                // failed read.
                return size;
            }
        });
        // Registering this instance lets onEvent receive every CatalogStatusEvent posted while the
        // screens run.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first means events posted while the screens are destroyed are not
        // collected, and this instance does not stay on the shared default bus after the test.
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Screens close at the end (their players and recorders stop), as they do when they finish. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * setup runs the screen through create, start and resume; the controller is kept so tearDown
     * can close the screen.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    public void onEvent(CatalogStatusEvent event) {
        events.add(event);
    }

    /**
     * Starts the guide with a catalog entity that carries only its id, waits for the resource list
     * to fill, and clicks the module 5 items. The click does not itself start the exam here: the
     * intent the guide fired is taken from its shadow and started through start.
     */
    private ExamQuestionActivity openExam(int catalogId) {
        CourseCatalogEntity catalog = new CourseCatalogEntity();
        catalog.catalog_id = catalogId;
        StudyGuideActivity guide = start(StudyGuideActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StudyGuideActivity.class).putExtra("CATALOG", catalog));
        ListView list = guide.findViewById(R.id.lv_resources);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        // This loop does not stop at the first match, so a catalog with several module 5 items has
        // each of them clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CourseResourceEntity) list.getAdapter().getItem(i)).module_id == 5) {
                list.performItemClick(null, i, 0);
            }
        }
        waitUntil(() -> shadowOf(guide).peekNextStartedActivity() != null);
        return start(ExamQuestionActivity.class, shadowOf(guide).getNextStartedActivity());
    }

    /** Turns to a question and gives its view. */
    private static View page(ExamQuestionActivity exam, int index) {
        QViewPager pager = exam.findViewById(R.id.vp_pager);
        pager.setCurrentItem(index);
        waitUntil(() -> true);
        // The guid comes from the RESOURCE extra the exam was started with, so index means a
        // position in its qInfoEntities. The pager's children are then matched by guid, because
        // child order need not follow page order; null comes back when no child holds that
        // question.
        String guid = ((CourseResourceEntity) exam.getIntent().getSerializableExtra("RESOURCE")).qInfoEntities.get(index).question_guid;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((QuestionView) pager.getChildAt(i)).getQuestionInfo().question_guid.equals(guid)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap, a while after the last (question views drop a second tap within 300 ms). */
    private static void tap(View view) {
        // Idling 500 ms of looper time first is more than the 300 ms window, so back-to-back taps
        // in one test are not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
    }

    /** Holds the record button while the voice (or quiet) is recorded, then lets it go. */
    private void record(View question) {
        // Reset before the press so that the wait below counts only the samples of this recording.
        recorded = 0;
        View recorder = question.findViewById(R.id.rv_recorder);
        long now = SystemClock.uptimeMillis();
        recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 40000 samples cover the 4800 quiet ones, the 32000 of voice and 3200 quiet ones after it
        // before the button is let go.
        waitUntil(() -> recorded > 40000);
        recorder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Records the voice and waits for its score. */
    private void speak(View question) {
        record(question);
        // The next button is enabled only once this answer has been scored, so the wait covers the
        // speech engine's work.
        waitUntil(() -> question.findViewById(R.id.btn_next).isEnabled());
    }

    /** The score screen the submitted exam opens, its ring filled. */
    private CourseQuestionScoreActivity scoreScreen(ExamQuestionActivity exam) {
        // The exam fires the score screen's intent after submission; idling 2 s after starting it
        // lets the ring reach its final value before it is read.
        waitUntil(() -> shadowOf(exam).peekNextStartedActivity() != null);
        CourseQuestionScoreActivity score = start(CourseQuestionScoreActivity.class, shadowOf(exam).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return score;
    }

    @Test
    public void spokenExamRefusesUnansweredThenScoresAndShowsTheResults() {
        // Catalog 2011's exam has two spoken questions. Only the first is answered before next is
        // tapped on the last page, which must raise the refusal dialog and start no screen.
        ExamQuestionActivity exam = openExam(2011);
        assertEquals("练习：字母A", ((TextView) exam.findViewById(R.id.tv_title)).getText().toString());
        speak(page(exam, 0));
        View last = page(exam, 1);
        assertEquals("2", ((TextView) exam.findViewById(R.id.tv_current_page)).getText().toString());
        tap(last.findViewById(R.id.btn_next));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("还有题目未完成，不能提交结果.", ((TextView) refusal.findViewById(R.id.tv_confirm_message)).getText().toString());
        refusal.findViewById(R.id.btn_confirm_positive).performClick();
        assertFalse(refusal.isShowing());
        // Once the dialog is dismissed, the exam still counts one of two questions as answered.
        assertTrue(texts(exam).contains("已答 1 / 2 题"));
        assertNull(shadowOf(exam).peekNextStartedActivity());
        // With the second question scored, tapping next submits, and the score screen shows 100
        // with three stars and a full ring.
        speak(last);
        tap(last.findViewById(R.id.btn_next));
        CourseQuestionScoreActivity score = scoreScreen(exam);
        assertEquals("100", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        assertEquals(3, (int) ((RatingBar) score.findViewById(R.id.rb_stars)).getRating());
        assertEquals(100, ((RoundProgressBar) score.findViewById(R.id.progress)).getProgress());
        // At a score of 100, btn_retry opens the question results. In the second test, at 66, the
        // same button is labelled as a retry and restarts the guide with AGAIN true.
        score.findViewById(R.id.btn_retry).performClick();
        Intent results = shadowOf(score).getNextStartedActivity();
        assertEquals(QuestionResultActivity.class.getName(), results.getComponent().getClassName());
        QuestionResultActivity result = start(QuestionResultActivity.class, results);
        assertTrue(texts(result).contains("得分：100分 | 1. A black bag. | 正确 | 你的得分：100分 |"));
        score.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(score).getNextStartedActivity();
        assertEquals(StudyGuideActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("AGAIN", true));
        // The last status event names this catalog and carries study status 1.
        assertEquals(2011, events.get(events.size() - 1).catalogId);
        assertEquals(1, events.get(events.size() - 1).studyStatus);
    }

    @Test
    public void answersScoreByDegreeAFailedRecordingCountsWrongAndRetryReopensTheExam() {
        // Catalog 1011's exam has two choice questions, answered by tapping options, and a spoken
        // third recorded with voice off. Declining the failed recording's retry dialog still
        // leaves that question counted as answered.
        ExamQuestionActivity exam = openExam(1011);
        tap(((ViewGroup) page(exam, 0).findViewById(R.id.ll_options)).getChildAt(1));
        tap(((ViewGroup) page(exam, 1).findViewById(R.id.ll_options)).getChildAt(0));
        View last = page(exam, 2);
        voice = false;
        record(last);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals("录音失败，是否重试？", ((TextView) retry.findViewById(R.id.tv_confirm_message)).getText().toString());
        retry.findViewById(R.id.btn_confirm_negative).performClick();
        // The lookup view then shows three of three answered, and btn_submit goes straight to the
        // score screen.
        tap(exam.findViewById(R.id.ll_lookup));
        assertTrue(texts(exam).contains("已答 3 / 3 题"));
        tap(exam.findViewById(R.id.btn_submit));
        CourseQuestionScoreActivity score = scoreScreen(exam);
        // right: two choices of degree 1 (2 + 2) out of 6
        assertEquals("66", ((TextView) score.findViewById(R.id.tv_score)).getText().toString());
        // 66 earns one star where 100 earned three.
        assertEquals(1, (int) ((RatingBar) score.findViewById(R.id.rb_stars)).getRating());
        assertEquals("再练一次", ((TextView) score.findViewById(R.id.btn_retry)).getText().toString());
        score.findViewById(R.id.btn_retry).performClick();
        assertTrue(shadowOf(score).getNextStartedActivity().getBooleanExtra("AGAIN", false));
    }
}
