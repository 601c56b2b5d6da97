/*
 * Tests the level-test entry screens and holds static helpers that the other level-test classes
 * import. send reads a request's data through StubServer, series and testCourses fetch course
 * lists, via opens a screen by running its static start from a throwaway Activity, next pops and
 * checks the queued intent, and assertPaper checks a test-paper launch. landing waits for the
 * completion count before returning. countdown marks the intro's sound as loaded and idles the
 * looper so the timed intro can finish and start a paper.
 */
package com.pelbelor.fep.aphone.leveltest;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.LevelCheckActivity;
import com.pelbelor.fep.aphone.activity.course.LevelCheckRestActivity;
import com.pelbelor.fep.aphone.activity.course.LevelTestActivity;
import com.pelbelor.fep.aphone.activity.course.TestHistoryActivity;
import com.pelbelor.fep.aphone.activity.course.TestQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.WarmUpActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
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
import java.util.function.Consumer;

import zhl.common.request.Request;
import zhl.common.request.RequestFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Level-test landing, countdown intro, warm-up and rest screens. */
@RunWith(RobolectricTestRunner.class)
public class LevelCheckTest {
    @Rule
    public StubServer stub = new StubServer();

    /** Sends a request as the app does and returns its data. */
    static Object send(Request request) {
        return StubServer.data(request);
    }

    /**
     * Unchecked cast: this request's data must be a list of series.
     */
    static List<CourseSerieEntity> series() {
        return (List<CourseSerieEntity>) send(RequestFactory.create(201, 2));
    }

    /**
     * Keeps series order. Tests rely on index 0 and index 1 being the two test courses.
     */
    static List<CourseEntity> testCourses() {
        List<CourseEntity> list = new ArrayList<>();
        for (CourseSerieEntity s : series()) {
            list.add(s.level_test_course);
        }
        return list;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a screen through its opener, called from a screen, with the intent it starts. */
    static <T extends Activity> T via(Class<T> type, Consumer<Activity> opener) {
        // A fresh caller, so its queue holds only what opener started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(caller);
        return open(type, next(caller, type));
    }

    /** The next screen started, once one is. */
    static Intent next(Activity a, Class<?> expected) {
        StubServer.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Pops one intent and checks its component, so a wrong screen fails here rather than at a
        // later cast of an extra.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    static void assertPaper(Activity from, int catalogId, int type) {
        Intent i = next(from, TestQuestionActivity.class);
        assertEquals(catalogId, ((CourseCatalogEntity) i.getSerializableExtra("CATALOG")).catalog_id);
        // -1 as the default makes a missing TYPE extra fail. The opener must also be finishing.
        assertEquals(type, i.getIntExtra("TYPE", -1));
        assertTrue(from.isFinishing());
    }

    static LevelCheckActivity landing(CourseEntity course) {
        LevelCheckActivity a = via(LevelCheckActivity.class, c -> LevelCheckActivity.start(c, course));
        // A partial match on the count text, so the wait ends once the count request has returned,
        // whatever the number.
        StubServer.waitUntil(() -> StubServer.texts(a).contains("人完成此测试"));
        return a;
    }

    /** Lets the countdown sound load; the Lottie countdown then runs to its end. */
    static void countdown(Activity a) {
        // Reads the private soundPool field by reflection. The shadow must be told the raw sound
        // loaded before it can be played.
        SoundPool pool = ReflectionHelpers.getField(a, "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.countdownmp3, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.countdownmp3));
    }

    @Test
    public void landingShowsCountAndOpensTestOrHistory() {
        stub.signIn();
        // Each string is written in the " | " form that StubServer.texts reports.
        String[] expected = {"少儿英语启蒙测试 | 测一测你现在的英语水平 | 已有127人完成此测试 | 开始",
                "自然拼读测试 | 测一测你现在的英语水平 | 已有58人完成此测试 | 开始"};
        List<CourseEntity> courses = testCourses();
        for (int k = 0; k < 2; k++) {
            LevelCheckActivity a = landing(courses.get(k));
            assertTrue(StubServer.texts(a), StubServer.texts(a).contains(expected[k]));
            a.findViewById(R.id.tv_go_history_result).performClick();
            assertEquals(courses.get(k).course_id, ((CourseEntity) next(a, TestHistoryActivity.class).getSerializableExtra("course")).course_id);
            a.findViewById(R.id.tv_level_check_button).performClick();
            assertEquals(courses.get(k).course_id, ((CourseEntity) next(a, LevelTestActivity.class).getSerializableExtra("KEY_ENTITY")).course_id);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void startNeedsNinetyDaysSinceTheLastTestAndACourse() {
        stub.signIn();
        CourseEntity course = testCourses().get(0);
        // 86400 seconds per day, so the last test is exactly 90 days back and is allowed. After
        // the ++ it is one second short of 90 days and is refused.
        course.last_test_time = course.current_time - 90 * 86400;
        LevelCheckActivity due = landing(course);
        due.findViewById(R.id.tv_level_check_button).performClick();
        next(due, LevelTestActivity.class);
        course.last_test_time++;
        LevelCheckActivity early = landing(course);
        // After this request, a freshly fetched course is refused in the same way as the early
        // one.
        send(RequestFactory.create(306, course.course_id, 9012));
        for (LevelCheckActivity a : new LevelCheckActivity[]{early, landing(testCourses().get(0))}) {
            assertTrue(StubServer.texts(a).contains("测试机会已经用完"));
            a.findViewById(R.id.tv_level_check_button).performClick();
            StubServer.waitUntil(() -> true);
            // The refusal is a CourseCenterDialog: nothing is started and the landing stays open.
            TextView message = ((android.support.v4.app.DialogFragment) a.getSupportFragmentManager()
                    .findFragmentByTag("CourseCenterDialog")).getDialog().findViewById(R.id.tv_content);
            assertEquals("两次测试需间隔90天以上", message.getText().toString());
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
        // A null course shows a toast and finishes the landing.
        LevelCheckActivity none = via(LevelCheckActivity.class, c -> LevelCheckActivity.start(c, null));
        assertEquals("课程数据错误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void countdownOpensWarmUpOrElseLevelCheck() {
        stub.signIn();
        List<CourseEntity> courses = testCourses();
        // testCourses is fetched again here, so removing the copy's first catalog leaves
        // courses.get(0) untouched.
        courses.add(testCourses().get(0));
        courses.get(2).course_catalog_list.remove(0);
        // Each row is the expected catalog and paper type. With a warm-up, the intro opens it as
        // type 0 (9011, 9021); without one, it opens 9012 as type 1.
        int[][] papers = {{9011, 0}, {9021, 0}, {9012, 1}};
        for (int k = 0; k < 3; k++) {
            CourseEntity course = courses.get(k);
            LevelTestActivity a = via(LevelTestActivity.class, c -> LevelTestActivity.start(c, course));
            countdown(a);
            assertPaper(a, papers[k][0], papers[k][1]);
        }
    }

    @Test
    public void warmUpStartsLevelCheckOrRetriesAndRestGoesOn() {
        stub.signIn();
        for (CourseEntity course : testCourses()) {
            // Index 0 is the warm-up and index 1 is the first stage.
            CourseCatalogEntity warmUp = course.course_catalog_list.get(0);
            CourseCatalogEntity stage1 = course.course_catalog_list.get(1);
            WarmUpActivity w = via(WarmUpActivity.class, c -> WarmUpActivity.start(c, course, warmUp));
            assertEquals("开始测试", ((TextView) w.findViewById(R.id.btn_start)).getText().toString());
            w.findViewById(R.id.btn_start).performClick();
            assertPaper(w, stage1.catalog_id, 1);
            // A fresh warm-up screen is opened for the retry, because the first one finished when
            // its start button was used.
            w = via(WarmUpActivity.class, c -> WarmUpActivity.start(c, course, warmUp));
            assertEquals("重新热身", ((TextView) w.findViewById(R.id.btn_retry)).getText().toString());
            w.findViewById(R.id.btn_retry).performClick();
            assertPaper(w, warmUp.catalog_id, 0);
            // The go-on button runs the same countdown, then opens stage 1 as type 1.
            LevelCheckRestActivity r = via(LevelCheckRestActivity.class, c -> LevelCheckRestActivity.start(c, course, stage1));
            r.findViewById(R.id.tvGoOnButton).performClick();
            countdown(r);
            assertPaper(r, stage1.catalog_id, 1);
        }
    }
}
