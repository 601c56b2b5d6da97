/*
 * Robolectric tests for the practice result screen and the level-test history screen, run against
 * a stub server. The Events subscriber turns every course, catalog-update and catalog-status event
 * into a string, so a test can compare the whole sequence a screen posts with one toString. It is
 * registered on the default EventBus before each test and unregistered after it. The practices and
 * result helpers reuse LevelCheckTest's statics: result submits a score the way the paper does,
 * then opens TestResultActivity with the CourseGoldEntity that came back. The history test checks
 * the rows, a row's web result page and the empty state.
 */
package com.pelbelor.fep.aphone.leveltest;

import android.support.v7.widget.RecyclerView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.TestHistoryActivity;
import com.pelbelor.fep.aphone.activity.course.TestResultActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.CourseRefreshEvent;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;
import zhl.common.request.RequestFactory;

import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.next;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.series;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.send;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.testCourses;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.via;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The practice result page and the level-test history. */
@RunWith(RobolectricTestRunner.class)
public class TestResultTest {
    @Rule
    public StubServer stub = new StubServer();

    /**
     * Collects event descriptions in arrival order; the onEvent methods stay public so greenrobot
     * EventBus can find them when the instance is registered.
     */
    public static class Events {
        public final List<Object> got = new ArrayList<>();

        public void onEvent(CourseRefreshEvent e) {
            got.add("refresh");
        }

        public void onEvent(CatalogUpdateEvent e) {
            // A null certificate_name is concatenated as the text "null", so a status-1 update
            // with no certificate is recorded as "1:null".
            got.add(e.currentCatalog == null ? "update" : e.currentCatalog.study_status + ":" + e.certificateResult.certificate_name);
        }

        public void onEvent(CatalogStatusEvent e) {
            // Recorded as catalogId:studyStatus, for example "1013:2" once the first practice is
            // passed.
            got.add(e.catalogId + ":" + e.studyStatus);
        }
    }

    private final Events events = new Events();

    @Before
    public void setUp() {
        // The default bus is process-wide, so registering here and unregistering in tearDown keeps
        // one test's subscriber from collecting the next test's events.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    /** The practice catalogs 1013 (resource 9) and 1023 (resource 14). */
    static List<CourseCatalogEntity> practices() {
        List<CourseCatalogEntity> list = new ArrayList<>();
        // Takes the last catalog of each course in the first series, so list order follows course
        // order and the practice must be the final catalog entry.
        for (CourseEntity course : series().get(0).course_info) {
            list.add(course.course_catalog_list.get(course.course_catalog_list.size() - 1));
        }
        return list;
    }

    /** Submits a practice score as the paper does and opens the result page as it does. */
    static TestResultActivity result(CourseCatalogEntity catalog, int index, int score) {
        // The answer is cast straight to CourseGoldEntity, so a failed or differently typed answer
        // ends the test with a ClassCastException.
        CourseGoldEntity gold = (CourseGoldEntity) send(RequestFactory.create(198, 6, score, 0, index));
        return via(TestResultActivity.class, c -> TestResultActivity.start(c, gold, catalog));
    }

    @Test
    public void firstPassShowsRewardAndClaimsTheCertificate() {
        stub.signIn();
        List<CourseCatalogEntity> catalogs = practices();
        int[] indexes = {9, 14};
        String[] names = {"启蒙一级证书", "启蒙二级证书"};
        // Each round clears the collected events, so the expected sequence covers only the page
        // opened in that round.
        for (int k = 0; k < 2; k++) {
            events.got.clear();
            TestResultActivity a = result(catalogs.get(k), indexes[k], 8000);
            // A submitted score of 8000 is shown as "80分", which with the +10 reward marks a pass.
            assertTrue(StubServer.texts(a), StubServer.texts(a).contains("80分 | +10 | 确定"));
            a.findViewById(R.id.tv_goon).performClick();
            StubServer.waitUntil(a::isFinishing);
            // On dismissal a first pass posts a refresh, then a status-2 catalog update carrying
            // that level's certificate name, then the catalog status event.
            assertEquals("[refresh, 2:" + names[k] + ", " + catalogs.get(k).catalog_id + ":2]", events.got.toString());
        }
    }

    @Test
    public void onlyAFirstPassAsksForTheCertificate() {
        stub.signIn();
        CourseCatalogEntity catalog = practices().get(0);
        TestResultActivity failed = result(catalog, 9, 3000);
        assertTrue(StubServer.texts(failed), StubServer.texts(failed).endsWith("30分 | 继续学习 | "));
        failed.findViewById(R.id.tv_goon).performClick();
        assertTrue(failed.isFinishing());
        assertEquals("[refresh, 1:null, 1013:1]", events.got.toString());
        // Passes with 9000 through a bare request, without opening a page, so the page opened next
        // is no longer the first pass.
        send(RequestFactory.create(198, 6, 9000, 0, 9));
        // Cleared after the bare submission, so only the second page's events are compared.
        events.got.clear();
        TestResultActivity again = result(practices().get(0), 9, 7000);
        again.findViewById(R.id.tv_goon).performClick();
        assertTrue(again.isFinishing());
        // The certificate name is null here although status is 2, which is how a pass that is not
        // the first one is told apart.
        assertEquals("[refresh, 2:null, 1013:2]", events.got.toString());
    }

    @Test
    public void historyListsTestsAndOpensTheirResult() {
        stub.signIn();
        List<CourseEntity> courses = testCourses();
        // Sent and answered before the history screen opens.
        send(RequestFactory.create(306, 901, 9013));
        TestHistoryActivity a = via(TestHistoryActivity.class, c -> TestHistoryActivity.start(c, courses.get(0)));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // "Level 1" is the older row, so its presence shows the list has loaded.
        StubServer.waitUntil(() -> StubServer.texts(a).contains("Level 1"));
        assertTrue(StubServer.texts(a), StubServer.texts(a).contains("Level 2 | " + today + " | 评估结果：能说出常见动物和家庭成员 | Level 1 | "));
        RecyclerView list = a.findViewById(R.id.rv_history);
        // Adapter position 1 is the second row, the Level 1 test, whose result page URL carries
        // level_id=1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(next(a, CommonWebViewActivity.class).getStringExtra("URL").endsWith("level-test-result.html?business_id=10&level_id=1"));
        TestHistoryActivity none = via(TestHistoryActivity.class, c -> TestHistoryActivity.start(c, courses.get(1)));
        // The second course has no history, so only the empty-state text and its test button are
        // shown.
        StubServer.waitUntil(() -> StubServer.texts(none).contains("还没有测试记录 | 去测试"));
        none.findViewById(R.id.btn_test).performClick();
        assertTrue(none.isFinishing());
    }
}
