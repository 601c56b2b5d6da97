/*
 * Exercises the timed question screen. paper() opens one through its static starter and waits
 * until its paper has loaded; answer taps options by tag and then the next button; timeOut checks
 * a page's limit and idles past it. An EventBus subscriber from TestResultTest records events
 * between setUp and tearDown. tearDown also destroys the last paper, because paper() keeps one
 * controller alive at a time. Tests cover warm-up paging, level-check pass and fail routing, and
 * practice submission.
 */
package com.pelbelor.fep.aphone.leveltest;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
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
import com.pelbelor.fep.aphone.ui.question.QuestionView;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;

import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.next;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.series;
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

    /**
     * got renders events as strings such as "update" and "9012:2", in posting order.
     */
    private final TestResultTest.Events events = new TestResultTest.Events();
    private ActivityController<TestQuestionActivity> shown;

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // The null opener only destroys the last paper and returns.
        paper(null);
    }

    /**
     * Advances the main looper's clock, then gives StubServer one settling check.
     */
    static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        StubServer.waitUntil(() -> true);
    }

    /** Opens a paper as its opener starts it, after destroying the one before (finishing does not here). */
    TestQuestionActivity paper(Consumer<Activity> opener) {
        // The previous paper is destroyed first, so only one paper is live at a time.
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        if (opener == null) {
            return null;
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(caller);
        shown = Robolectric.buildActivity(TestQuestionActivity.class, next(caller, TestQuestionActivity.class)).setup();
        TestQuestionActivity a = shown.get();
        // paper is the loaded test data. Tests read its score.
        StubServer.waitUntil(() -> a.paper != null);
        return a;
    }

    TestQuestionActivity paper(CourseEntity course, int catalogIndex, int type) {
        return paper(c -> TestQuestionActivity.start(c, course, course.course_catalog_list.get(catalogIndex), type));
    }

    static int page(TestQuestionActivity a) {
        return ((ViewPager) a.findViewById(R.id.vp_pager)).getCurrentItem();
    }

    /** Chooses the option with this id on the shown page, then taps its button. */
    static void answer(TestQuestionActivity a, int... options) {
        for (int option : options) {
            // Re-read on every option, because each answer can move the pager to another page.
            QuestionView v = ((QuestionView[]) ReflectionHelpers.getField(a, "questionViews"))[page(a)];
            // The 400 ms idles let delayed work posted around the tap run before the next step.
            idle(400);
            v.findViewWithTag(option).performClick();
            idle(400);
            v.findViewById(R.id.btn_next).performClick();
            StubServer.waitUntil(() -> true);
        }
    }

    /** Waits out the shown page's time limit, after checking the counter starts from it. */
    static void timeOut(TestQuestionActivity a, int seconds) {
        assertEquals(String.valueOf(seconds), ((TextView) a.findViewById(R.id.tv_count_down)).getText().toString());
        assertEquals(seconds, ((ProgressBar) a.findViewById(R.id.pb)).getMax());
        // One extra second beyond the limit makes sure the expiry has passed. For example, 20 s
        // gives an idle of 21000 ms.
        idle(seconds * 1000 + 1000);
    }

    @Test
    public void warmUpPagesOnTimeOrNextThenOpensWarmUpScreen() {
        stub.signIn();
        for (CourseEntity course : testCourses()) {
            CourseCatalogEntity warmUp = course.course_catalog_list.get(0);
            TestQuestionActivity a = paper(course, 0, 0);
            // Key format: the prefix, then series_type, "_", and the user id. Series 41 and user 5
            // give "key_course_last_position_id41_5". Opening the warm-up stores its catalog id
            // there.
            String key = "key_course_last_position_id" + warmUp.series_type + "_" + OwnApplicationLike.getUserId();
            assertEquals(warmUp.catalog_id, PreferenceUtils.getInt(a, key, 0));
            // The first page times out after 20 s and moves to page 1. Answering that last page
            // opens the warm-up screen.
            timeOut(a, 20);
            assertEquals(1, page(a));
            answer(a, 1);
            Intent i = next(a, WarmUpActivity.class);
            assertEquals(warmUp.catalog_id, ((CourseCatalogEntity) i.getSerializableExtra("CATALOG")).catalog_id);
            assertEquals(course.course_id, ((CourseEntity) i.getSerializableExtra("COURSE")).course_id);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void levelCheckGoesOnWhenPassedElseEndsWithTheLevelResult() {
        stub.signIn();
        CourseEntity course = testCourses().get(0);
        String key = "key_course_last_position_id41_" + OwnApplicationLike.getUserId();
        // stage 1: q-c3 (weight 2), q-c4 (3), q-s1 (2, unanswered): 5 of 7 is 71 (unweighted 66)
        TestQuestionActivity a = paper(course, 1, 1);
        answer(a, 3, 2);
        timeOut(a, 30);
        // 5 of 7 weight is 0.714, reported as 71. This pass opens the rest screen for catalog 9013
        // and posts no events.
        assertEquals(71, a.paper.score);
        assertEquals(9013, ((CourseCatalogEntity) next(a, LevelCheckRestActivity.class).getSerializableExtra("CATALOG")).catalog_id);
        assertTrue(events.got.isEmpty());
        // below the pass mark: 2 of 7
        a = paper(course, 1, 1);
        answer(a, 3, 1);
        timeOut(a, 30);
        // A fail opens the result page for level 1, resets the stored position to 0, and posts
        // update and then 9012:2.
        assertTrue(next(a, CommonWebViewActivity.class).getStringExtra("URL").endsWith("level-test-result.html?business_id=10&level_id=1"));
        assertEquals(0, PreferenceUtils.getInt(a, key, -1));
        assertEquals("[update, 9012:2]", events.got.toString());
        // passed, with no stage after it: q-c5 (2), q-c6 (3) of 8
        a = paper(course, 2, 1);
        answer(a, 1, 3);
        timeOut(a, 40);
        // The last stage's pass also ends on the result page, here for level 2.
        assertTrue(next(a, CommonWebViewActivity.class).getStringExtra("URL").endsWith("&level_id=2"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void practiceFromTheAssessmentSubmitsForItsResult() {
        stub.signIn();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither null catalog starts a screen. The latest toast is the catalog-data error text.
        TestQuestionActivity.startPractice(caller, null);
        TestQuestionActivity.start(caller, testCourses().get(0), null, 1);
        assertEquals("课程目录数据错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(caller).getNextStartedActivity());
        CourseCatalogEntity[] catalogs = {series().get(0).course_info.get(0).course_catalog_list.get(3),
                series().get(1).course_info.get(0).course_catalog_list.get(2)};
        int[][] answers = {{2, 3, 1}, {1, 2}};
        // Each row is catalog_score, catalog_study_status and catalog_reward_gold, joined with "/"
        // for comparison.
        int[][] results = {{7500, 2, 1000}, {2800, 1, 0}};
        for (int k = 0; k < 2; k++) {
            CourseCatalogEntity catalog = catalogs[k];
            TestQuestionActivity a = paper(c -> TestQuestionActivity.startPractice(c, catalog));
            // A practice paper carries no COURSE extra, and it ends on the result screen instead
            // of the level-check screens.
            assertFalse(a.getIntent().hasExtra("COURSE"));
            answer(a, answers[k]);
            timeOut(a, 30);
            Intent result = next(a, TestResultActivity.class);
            CourseGoldEntity gold = (CourseGoldEntity) result.getSerializableExtra("GOLD");
            assertEquals(results[k][0] + "/" + results[k][1] + "/" + results[k][2],
                    gold.catalog_score + "/" + gold.catalog_study_status + "/" + gold.catalog_reward_gold);
            assertEquals(catalog.catalog_id, ((CourseCatalogEntity) result.getSerializableExtra("CATALOG")).catalog_id);
        }
    }
}
