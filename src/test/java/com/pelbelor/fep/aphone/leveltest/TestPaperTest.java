package com.pelbelor.fep.aphone.leveltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.LevelCheckRestActivity;
import com.pelbelor.fep.aphone.activity.course.TestQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.TestResultActivity;
import com.pelbelor.fep.aphone.activity.course.WarmUpActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.ui.question.QuestionView;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.request.RequestFactory;

import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.assertTest;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.next;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.open;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.testCourses;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timed test paper: warm-up, level check and practice. */
@RunWith(RobolectricTestRunner.class)
public class TestPaperTest {
    @Rule
    public StubServer stub = new StubServer();

    public static class Events {
        public final List<Object> got = new ArrayList<>();

        public void onEvent(CatalogStatusEvent e) {
            got.add(e.catalogId + ":" + e.studyStatus);
        }

        public void onEvent(CatalogUpdateEvent e) {
            got.add(e);
        }
    }

    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        StubServer.waitUntil(() -> true);
    }

    static TestQuestionActivity paper(Intent intent) {
        TestQuestionActivity a = open(TestQuestionActivity.class, intent);
        StubServer.waitUntil(() -> a.paper != null);
        return a;
    }

    static int page(TestQuestionActivity a) {
        return ((ViewPager) a.findViewById(R.id.vp_pager)).getCurrentItem();
    }

    /** Chooses the option with this id on the shown page, then taps its button. */
    static void answer(TestQuestionActivity a, int option) {
        QuestionView v = ((QuestionView[]) ReflectionHelpers.getField(a, "questionViews"))[page(a)];
        idle(400);
        v.findViewWithTag(option).performClick();
        idle(400);
        v.findViewById(R.id.btn_next).performClick();
        StubServer.waitUntil(() -> true);
        System.out.println("DBG page=" + page(a) + " idx=" + ReflectionHelpers.getField(a, "currentIndex") + " cd=" + ((TextView) a.findViewById(R.id.tv_count_down)).getText() + " btn=" + ((TextView) v.findViewById(R.id.btn_next)).getText() + " en=" + v.findViewById(R.id.btn_next).isEnabled() + " tag=" + v.findViewWithTag(option));
    }

    /** Waits out the shown page's time limit, after checking the counter starts from it. */
    static void timeOut(TestQuestionActivity a, int seconds) {
        assertEquals(String.valueOf(seconds), ((TextView) a.findViewById(R.id.tv_count_down)).getText().toString());
        assertEquals(seconds, ((ProgressBar) a.findViewById(R.id.pb)).getMax());
        idle(seconds * 1000 + 1000);
    }

    static Intent levelCheck(CourseEntity course, int catalogIndex, int type) {
        return new Intent().putExtra("COURSE", course).putExtra("CATALOG", course.course_catalog_list.get(catalogIndex)).putExtra("TYPE", type);
    }

    @Test
    public void warmUpPagesOnTimeOrNextThenOpensWarmUpScreen() {
        stub.signIn();
        for (CourseEntity course : testCourses()) {
            TestQuestionActivity a = paper(levelCheck(course, 0, 0));
            String key = "key_course_last_position_id" + course.course_catalog_list.get(0).series_type + "_" + OwnApplicationLike.getUserId();
            assertEquals(course.course_catalog_list.get(0).catalog_id, PreferenceUtils.getInt(a, key, 0));
            timeOut(a, 20);
            assertEquals(1, page(a));
            answer(a, 1);
            Intent i = next(a, WarmUpActivity.class);
            assertEquals(course.course_catalog_list.get(0).catalog_id, ((CourseCatalogEntity) i.getSerializableExtra("CATALOG")).catalog_id);
            assertEquals(course.course_id, ((CourseEntity) i.getSerializableExtra("COURSE")).course_id);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void levelCheckGoesOnWhenPassedElseEndsWithTheLevelResult() {
        stub.signIn();
        Events events = new Events();
        EventBus.getDefault().register(events);
        CourseEntity course = testCourses().get(0);
        String key = "key_course_last_position_id41_" + OwnApplicationLike.getUserId();
        // stage 1: q-c3 (weight 2), q-c4 (3), q-s1 (2, unanswered): 5 of 7 is 71 (unweighted 66)
        TestQuestionActivity a = paper(levelCheck(course, 1, 1));
        answer(a, 3);
        answer(a, 2);
        timeOut(a, 30);
        assertEquals(71, a.paper.score);
        assertTest(next(a, LevelCheckRestActivity.class), 9013, 1);
        assertTrue(events.got.isEmpty());
        // below the pass mark: 2 of 7
        a = paper(levelCheck(course, 1, 1));
        answer(a, 3);
        answer(a, 1);
        timeOut(a, 30);
        assertTrue(next(a, CommonWebViewActivity.class).getStringExtra("URL").endsWith("level-test-result.html?business_id=10&level_id=1"));
        assertEquals(0, PreferenceUtils.getInt(a, key, -1));
        assertNull(((CatalogUpdateEvent) events.got.get(0)).currentCatalog);
        assertEquals("9012:2", events.got.get(1));
        // passed, with no stage after it: q-c5 (2), q-c6 (3) of 8
        a = paper(levelCheck(course, 2, 1));
        answer(a, 1);
        answer(a, 3);
        timeOut(a, 40);
        assertTrue(next(a, CommonWebViewActivity.class).getStringExtra("URL").endsWith("&level_id=2"));
        assertTrue(a.isFinishing());
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void practiceFromTheAssessmentSubmitsForItsResult() {
        stub.signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TestQuestionActivity.startPractice(host, null);
        TestQuestionActivity.start(host, testCourses().get(0), null, 1);
        assertEquals("课程目录数据错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        List<CourseSerieEntity> series = (List<CourseSerieEntity>) LevelCheckTest.send(RequestFactory.create(201, 2));
        CourseCatalogEntity[] catalogs = {series.get(0).course_info.get(0).course_catalog_list.get(3),
                series.get(1).course_info.get(0).course_catalog_list.get(2)};
        int[][] answers = {{2, 3, 1}, {1, 2}};
        int[][] results = {{7500, 2, 1000}, {2800, 1, 0}};
        for (int k = 0; k < 2; k++) {
            TestQuestionActivity.startPractice(host, catalogs[k]);
            Intent intent = next(host, TestQuestionActivity.class);
            assertFalse(intent.hasExtra("COURSE"));
            TestQuestionActivity a = paper(intent);
            for (int option : answers[k]) {
                answer(a, option);
            }
            timeOut(a, 30);
                Intent result = next(a, TestResultActivity.class);
            CourseGoldEntity gold = (CourseGoldEntity) result.getSerializableExtra("GOLD");
            assertEquals(results[k][0], gold.catalog_score);
            assertEquals(results[k][1], gold.catalog_study_status);
            assertEquals(results[k][2], gold.catalog_reward_gold);
            assertEquals(catalogs[k].catalog_id, ((CourseCatalogEntity) result.getSerializableExtra("CATALOG")).catalog_id);
        }
    }
}
