/*
 * Robolectric tests drive the study-guide screen against a fresh StubServer. Each helper starts
 * the guide from a plain host activity, replays the intent that start queued into a built
 * controller, and waits until the resource list has rows. A tapped row is found by its module_id,
 * and the intent the tap starts is checked for its target screen and serialized extras. The second
 * test sends a result for a resource and reopens the guide through newIntent. It checks that the
 * flag false reloads the row state and that true starts the resource screen again.
 */
package com.pelbelor.fep.aphone.course;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.EnglishLectureHallActivity;
import com.pelbelor.fep.aphone.activity.course.ExamQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.LisTranslateActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.course.TestQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.VideoActivity;
import com.pelbelor.fep.aphone.activity.course.WatchQueActivity;
import com.pelbelor.fep.aphone.activity.course.WordsActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.pelbelor.fep.aphone.course.CoursePathTest.send;
import static com.pelbelor.fep.aphone.course.CoursePathTest.series;
import static com.pelbelor.fep.aphone.course.CoursePathTest.started;
import static com.pelbelor.fep.aphone.course.CoursePathTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudyGuideTest {
    @Rule
    public StubServer stub = new StubServer();

    /**
     * Loading is asynchronous, so this waits until the adapter reports at least one row. Without
     * the wait, rows() could read an empty list and every tap helper would fail to find its
     * module.
     */
    private ActivityController<StudyGuideActivity> open(CourseCatalogEntity catalog) {
        Activity host = Robolectric.setupActivity(Activity.class);
        StudyGuideActivity.start(host, catalog);
        ActivityController<StudyGuideActivity> c = Robolectric.buildActivity(StudyGuideActivity.class,
                started(host, StudyGuideActivity.class)).setup();
        StubServer.waitUntil(() -> ((ListView) c.get().findViewById(R.id.lv_resources)).getAdapter().getCount() > 0);
        return c;
    }

    /**
     * Each row view is built fresh with a null convertView, so the result does not depend on which
     * rows are attached. The expected strings show each text followed by " | ".
     */
    private static String rows(StudyGuideActivity a) {
        ListView list = a.findViewById(R.id.lv_resources);
        String s = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s += texts(list.getAdapter().getView(i, null, list));
        }
        return s;
    }

    /** Taps the row of a module and answers the screen it opened. */
    private static Intent open(StudyGuideActivity a, int module, Class<?> screen) {
        ListView list = a.findViewById(R.id.lv_resources);
        int row = 0;
        // This is a linear scan that stops at the first row whose module matches, so a module
        // listed twice always resolves to its earliest row.
        while (((CourseResourceEntity) list.getAdapter().getItem(row)).module_id != module) {
            row++;
        }
        // The view is null, and the position and id are both the row index, which is all the click
        // listener receives.
        list.performItemClick(null, row, row);
        // This waits until a start is actually queued, so started() reads an intent that exists
        // rather than racing the click handling.
        StubServer.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        return started(a, screen);
    }

    private static int index(Intent i) {
        // Resource screens receive the whole CourseResourceEntity under "RESOURCE", and its index
        // field identifies which resource was opened.
        return ((CourseResourceEntity) i.getSerializableExtra("RESOURCE")).index;
    }

    @Test
    public void guideListsTheCatalogsResourcesAndOpensEachOnesScreen() {
        stub.signIn();
        List<CourseCatalogEntity> catalogs = series(41).course_info.get(0).course_catalog_list;
        StudyGuideActivity a = open(catalogs.get(1)).get();
        assertTrue(StubServer.texts(a).contains("你好"));
        assertEquals("动画：Hello! | 已获得2智慧币 | 单词：问候 | 已获得2智慧币 | 看图学：打招呼 | 奖励2智慧币 | "
                + "英语讲堂：打招呼 | 奖励2智慧币 | 练习：你好 | 奖励3智慧币 | ", rows(a));
        // In this catalog, modules 1 to 5 map to the five screens in order, and each resource's
        // index equals its module id.
        assertEquals(1, index(open(a, 1, VideoActivity.class)));
        assertEquals(2, index(open(a, 2, WordsActivity.class)));
        assertEquals(3, index(open(a, 3, WatchQueActivity.class)));
        assertEquals(4, index(open(a, 4, EnglishLectureHallActivity.class)));
        Intent exam = open(a, 5, ExamQuestionActivity.class);
        assertEquals(3, ((CourseResourceEntity) exam.getSerializableExtra("RESOURCE")).qInfoEntities.size());

        // Catalogs 2 and 3 carry modules 7 and 6. Their screens take a "QUESTION" or a "CATALOG"
        // extra instead of "RESOURCE".
        assertTrue(open(open(catalogs.get(2)).get(), 7, LisTranslateActivity.class).getSerializableExtra("QUESTION") instanceof QInfoEntity);
        assertEquals(1013, ((CourseCatalogEntity) open(open(catalogs.get(3)).get(), 6, TestQuestionActivity.class).getSerializableExtra("CATALOG")).catalog_id);
    }

    @Test
    public void aResourceScreenComingBackShowsTheNewStateOrOpensTheResourceAgain() {
        stub.signIn();
        ActivityController<StudyGuideActivity> c = open(series(41).course_info.get(0).course_catalog_list.get(1));
        StudyGuideActivity a = c.get();
        CourseResourceEntity watch = (CourseResourceEntity) open(a, 3, WatchQueActivity.class).getSerializableExtra("RESOURCE");
        // The result for the picture resource must reach the server before the guide reloads, or
        // the row would still show its reward text instead of the earned text.
        send(198, watch.module_id, 10000, 4, watch.index);
        // With false the guide only refreshes. newIntent delivers the intent to the live
        // controller, so the same activity instance must update its rows.
        StudyGuideActivity.start(a, watch, false);
        c.newIntent(started(a, StudyGuideActivity.class));
        StubServer.waitUntil(() -> rows(a).contains("看图学：打招呼 | 已获得2智慧币"));
        // With true the guide opens the resource again, and the resource keeps index 3.
        StudyGuideActivity.start(a, watch, true);
        c.newIntent(started(a, StudyGuideActivity.class));
        StubServer.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(3, index(started(a, WatchQueActivity.class)));
    }
}
