/*
 * Robolectric tests of CoursePathActivity, the paged path through a course series. Each test signs
 * in, fetches a series from the stub server (request 201 with argument 2), launches the path from
 * a blank host and inspects the CourseGuideFragment page views. Texts are compared as one " |
 * "-joined string with line breaks turned into "/", so a catalog reads "title/level". The tests
 * cover page layout, gating of locked entries and purchases, reloads driven by bus events, and the
 * first-visit level-test guidance. CatalogListTest reuses the static helpers.
 */
package com.pelbelor.fep.aphone.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.course.LevelCheckActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.course.TestQuestionActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.dialog.CourseBottomDialog;
import com.pelbelor.fep.aphone.dialog.LevelCertificationDialog;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.UserInfoChangedEvent;
import com.pelbelor.fep.aphone.fragment.course.CourseGuideFragment;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.request.RequestFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoursePathTest {
    @Rule
    public StubServer stub = new StubServer();

    /** Sends one of the app's requests and answers its data. */
    static Object send(int id, Object... args) {
        // RequestFactory builds the request from the id and arguments; data blocks until it is
        // answered and throws on failure, and the caller casts the result.
        return StubServer.data(RequestFactory.create(id, args));
    }

    static CourseSerieEntity series(int seriesType) {
        // Each call sends the request again and returns the first entry whose series_type matches,
        // failing if there is none.
        for (CourseSerieEntity s : (List<CourseSerieEntity>) send(201, 2)) {
            if (s.series_type == seriesType) {
                return s;
            }
        }
        throw new AssertionError("no series " + seriesType);
    }

    /** The shown texts under a view, joined by " | " (line breaks as "/"). */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0
                ? ((TextView) v).getText().toString().replace('\n', '/') + " | " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Depth-first search that compares texts with line breaks as "/". It ignores visibility, so it
     * also finds GONE views, which is how the buy button's visibility gets checked, and it returns
     * null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().replace('\n', '/').equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps the shown text, or the item it labels. */
    static void tap(View root, String text) {
        // A label without its own click listener passes the tap to its parent, the entry that
        // holds it; one looper idle then lets the click's effects run.
        View v = find(root, text);
        assertNotNull(text, v);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        StubServer.waitUntil(() -> true);
    }

    static Intent started(Activity a, Class<?> screen) {
        // Consumes the next started intent, so the following call sees the next start, and
        // getNextStartedActivity returning null then means nothing else was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        String s = texts(d.getWindow().getDecorView());
        // Dismissed after reading, so the dialog does not stay showing into later steps.
        d.dismiss();
        return s;
    }

    private ActivityController<CoursePathActivity> open(int seriesType) {
        return open(series(seriesType));
    }

    /**
     * launch builds the intent on a blank host, and the real activity is set up from it. The
     * looper is idled once, and the controller is returned so callers can pause and resume it.
     */
    private ActivityController<CoursePathActivity> open(CourseSerieEntity series) {
        Activity host = Robolectric.setupActivity(Activity.class);
        CoursePathActivity.launch(host, series);
        ActivityController<CoursePathActivity> c = Robolectric.buildActivity(CoursePathActivity.class,
                started(host, CoursePathActivity.class)).setup();
        StubServer.waitUntil(() -> true);
        return c;
    }

    private static View page(CoursePathActivity a, int position) {
        // Pages are found among the support fragments by their key_position argument rather than
        // by pager order. The view returned changes when a page is rebuilt, which the tests use to
        // detect a reload.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CourseGuideFragment && f.getArguments().getInt("key_position") == position) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static View item(View page, String text) {
        // The parent of the matching label is the entry view, which holds badges such as
        // iv_last_position_4.
        return (View) find(page, text).getParent();
    }

    @Test
    public void pathShowsTheSeriesFromItsLastPageEachEntryOnce() {
        stub.signIn();
        CoursePathActivity a = open(41).get();
        ViewPager pager = a.findViewById(R.id.viewPager_course);
        // Series 41 fills two pages and the pager opens on the last; level 1 sits on page 1 and
        // level 2 on page 0, so the path reads backwards from the last page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("返回 | 水平测试 | 1 | 你好/level | 颜色/level | 等级考核/level1 | ", texts(page(a, 1)));
        assertEquals("返回 | 购买课程 | 2 | 动物/level | 家庭/level | 等级考核/level2 | ", texts(page(a, 0)));
        // This badge on header "1" moves to the level-1 assessment after the reload in the third
        // test.
        assertEquals(View.VISIBLE, item(page(a, 1), "1").findViewById(R.id.iv_last_position_4).getVisibility());
        View small = item(page(a, 1), "你好/level");
        // Catalog entries are laid out taller than they are wide.
        assertTrue(small.getLayoutParams().height > small.getLayoutParams().width);

        // fewer than five entries (level test, header, two catalogs) make one short page
        CourseSerieEntity few = series(42);
        // remove(2) edits only this local copy, and open() hands the edited entity to the
        // activity.
        few.course_info.get(0).course_catalog_list.remove(2);
        CoursePathActivity shortPath = open(few).get();
        assertEquals(1, ((ViewPager) shortPath.findViewById(R.id.viewPager_course)).getAdapter().getCount());
        assertTrue(texts(page(shortPath, 0)), texts(page(shortPath, 0)).contains("水平测试 | 1 | 字母A/level | 字母B/level"));
    }

    @Test
    public void pathGatesLockedCanGoAndBuyButton() {
        stub.signIn();
        CoursePathActivity a = open(41).get();
        // An open catalog starts StudyGuideActivity with catalog 1011.
        tap(page(a, 1), "你好/level");
        assertEquals(1011, ((CourseCatalogEntity) started(a, StudyGuideActivity.class).getSerializableExtra("CATALOG")).catalog_id);
        // The level-1 assessment, with its courses unfinished, starts nothing and shows a dialog
        // instead.
        tap(page(a, 1), "等级考核/level1");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialogText().contains("请先完成该级别的所有课程学习！"));
        // The level-test button starts LevelCheckActivity for course 901.
        tap(page(a, 1), "水平测试");
        assertEquals(901, ((CourseEntity) started(a, LevelCheckActivity.class).getSerializableExtra("course")).course_id);

        // On page 0 a locked catalog leads to the purchase page for course_type 41 and course_id
        // 102.
        tap(page(a, 0), "动物/level");
        String url = started(a, CommonWebViewActivity.class).getStringExtra("URL");
        assertTrue(url, url.contains("buy-course.html?business_id=10&course_type=41&course_id=102"));
        // Tapping header "2" shows the dialog about earlier levels and assessments.
        tap(page(a, 0), "2");
        assertTrue(dialogText().contains("请先完成之前级别的所有课程学习并通过之前的等级考核！"));
        // Page 0's buy button opens the same purchase, and its URL ends with those parameters;
        // page 1's buy button is GONE, which find still locates.
        tap(page(a, 0), "购买课程");
        assertTrue(started(a, CommonWebViewActivity.class).getStringExtra("URL").endsWith("&course_type=41&course_id=102"));
        assertEquals(View.GONE, find(page(a, 1), "购买课程").getVisibility());
    }

    @Test
    public void eventsReloadThePathMoveTheFocusAndLimitTheAssessmentToOncePerDay() {
        stub.signIn();
        // opened with the first course only: the reload brings a second page
        CourseSerieEntity first = series(41);
        // remove(1) keeps only the first course, so the path opens with a single page.
        first.course_info.remove(1);
        ActivityController<CoursePathActivity> c = open(first);
        CoursePathActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.viewPager_course);
        assertEquals(1, pager.getAdapter().getCount());
        // For every resource of catalog 1012 (request 192), request 198 is sent with that
        // resource's module_id and index, leaving the server's record changed.
        for (CourseResourceEntity r : (List<CourseResourceEntity>) send(192, 1012, 41)) {
            send(198, r.module_id, 10000, 4, r.index);
        }
        CourseCatalogEntity colors = new CourseCatalogEntity("颜色", 1012);
        colors.study_status = 2;
        // The update for catalog 1012 with study_status 2 and no certificate makes the path
        // reload. The wait ends only when a second page exists and the level-1 assessment shows
        // iv_last_position_3.
        EventBus.getDefault().post(new CatalogUpdateEvent(colors, null));
        StubServer.waitUntil(() -> pager.getAdapter().getCount() == 2
                && item(page(a, 1), "等级考核/level1").findViewById(R.id.iv_last_position_3).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item(page(a, 1), "1").findViewById(R.id.iv_last_position_4).getVisibility());
        // The assessment is now open and starts TestQuestionActivity with catalog 1013.
        tap(page(a, 1), "等级考核/level1");
        assertEquals(1013, ((CourseCatalogEntity) started(a, TestQuestionActivity.class).getSerializableExtra("CATALOG")).catalog_id);
        // A newly opened path for series 41 shows the same mark, read from the server's answers.
        CoursePathActivity again = open(41).get();
        assertEquals(View.VISIBLE, item(page(again, 1), "等级考核/level1").findViewById(R.id.iv_last_position_3).getVisibility());

        // One resource of the assessment is recorded on the server, and then UserInfoChangedEvent
        // reloads the path; page 0 getting a new view marks the reload.
        send(198, 6, 10000, 4, ((List<CourseResourceEntity>) send(192, 1013, 41)).get(0).index);
        View before = page(a, 0);
        EventBus.getDefault().post(new UserInfoChangedEvent());
        StubServer.waitUntil(() -> page(a, 0) != before);
        // A second try on the assessment starts nothing and shows the once-per-day dialog.
        tap(page(a, 1), "等级考核/level1");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(dialogText().contains("一天只能挑战一次哦！"));

        // Request 404 for catalog 1013 gives the certificate that is sent with the final update.
        CourseSignResultEntity certificate = (CourseSignResultEntity) send(404, 1013);
        CourseCatalogEntity test = new CourseCatalogEntity("等级考核", 1013);
        test.study_status = 2;
        // The update is posted while the activity is paused, and the path still reloads. The
        // certificate dialog is looked for only after resume plus 800 ms of looper time.
        c.pause();
        View shown = page(a, 0);
        EventBus.getDefault().post(new CatalogUpdateEvent(test, certificate));
        StubServer.waitUntil(() -> page(a, 0) != shown);
        c.resume();
        // idleFor advances the main looper's clock by 800 ms, running the delayed posts that fall
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // The certificate dialog is a fragment found by tag, and its texts must include the
        // expected certificate title.
        LevelCertificationDialog dialog = (LevelCertificationDialog) a.getSupportFragmentManager().findFragmentByTag("LevelCertificationDialog");
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).contains("启蒙一级证书"));
    }

    @Test
    public void firstVisitGuidesToTheLevelTestAndAnUntestedSeriesAsksForItFirst() {
        stub.signIn();
        CoursePathActivity a = open(42).get();
        // Series 42's buy button is GONE.
        assertEquals(View.GONE, find(page(a, 0), "购买课程").getVisibility());
        ((CourseBottomDialog) a.getSupportFragmentManager().findFragmentByTag("CourseBottomDialog")).dismiss();
        StubServer.waitUntil(() -> true);
        // The tip's parent holds its own level-test button, so tap searches only inside it and
        // misses the path's level-test entry.
        View tip = (View) find(a.getWindow().getDecorView(), "点这里，先做个水平测试吧").getParent();
        tap(tip, "水平测试");
        // The tip starts LevelCheckActivity for course 902 and is gone from the window afterwards.
        assertEquals(902, ((CourseEntity) started(a, LevelCheckActivity.class).getSerializableExtra("course")).course_id);
        assertNull(find(a.getWindow().getDecorView(), "点这里，先做个水平测试吧"));

        // In the untested series, each catalog shows a dialog asking for the level test, and that
        // dialog's button also opens LevelCheckActivity for 902.
        for (String level : new String[]{"字母A/level", "字母B/level"}) {
            tap(page(a, 0), level);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("学习课程前请先进行英语水平测试！"));
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去测试");
            assertEquals(902, ((CourseEntity) started(a, LevelCheckActivity.class).getSerializableExtra("course")).course_id);
        }
        // Opening series 42 again shows no bottom dialog, since it appears on the first visit
        // only.
        assertNull(open(42).get().getSupportFragmentManager().findFragmentByTag("CourseBottomDialog"));
    }
}
