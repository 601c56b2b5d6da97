/*
 * Tests the course tab of FrameActivity, opened with EXTRA_CHANGE_FRAGMENT set to 1, against the
 * stub server. It covers the series list, the ad carousel whose images carry CourseAdEntity tags,
 * clicks that start CoursePathActivity with a serialized series, the last position saved per
 * series and user, and reloading after a failed load. Each test builds the activity and close()
 * tears it down. Started activities are read from the activity's shadow and never launched.
 */
package com.pelbelor.fep.aphone.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.entity.course.CourseAdEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;
import zhl.common.utils.ApiEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeCourseTest {
    @Rule
    public StubServer stub = new StubServer();
    private ActivityController<FrameActivity> controller;
    private FrameActivity frame;

    private void open() {
        stub.signIn();
        controller = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, 1)).setup();
        frame = controller.get();
    }

    @After
    public void close() {
        // Assumes the test has built the controller; both tests do so.
        controller.pause().stop().destroy();
    }

    private ListView list() {
        return frame.findViewById(R.id.list_view);
    }

    private Intent next() {
        // Peeking first keeps the wait from consuming the intent. Taking it afterwards removes it,
        // so the next call sees the following start.
        StubServer.waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
        return shadowOf(frame).getNextStartedActivity();
    }

    private CourseSerieEntity openedSeries() {
        Intent course = next();
        assertEquals(CoursePathActivity.class.getName(), course.getComponent().getClassName());
        // The series travels as a Serializable extra under the key the app uses.
        return (CourseSerieEntity) course.getSerializableExtra("SERISE_COURSE");
    }

    static View adImage(ViewPager pager, String jumpOp) {
        // Only the pages the ViewPager has already created are children, so the ad must be among
        // them.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.sdv_img);
            // The match is a substring test on the tag's raw jump_op JSON. No match fails the test
            // with the searched text.
            if (((CourseAdEntity) image.getTag()).jump_op.contains(jumpOp)) {
                return image;
            }
        }
        throw new AssertionError("no ad " + jumpOp);
    }

    @Test
    public void seriesListWithProgressCarouselAndReload() {
        open();
        StubServer.waitUntil(() -> list().getAdapter() != null && list().getChildCount() == 3);
        assertEquals(View.GONE, frame.findViewById(R.id.rl_loading).getVisibility());
        String texts = StubServer.texts(frame);
        assertTrue(texts, texts.contains("少儿英语启蒙 | Level 1 | 1 | 自然拼读 | Test | 英语水平测试"));
        // The key joins the series type, an underscore and the user id. Loading the list is
        // expected to leave 1010 under series 41.
        String uid = "_" + OwnApplicationLike.getUserId();
        assertEquals(1010, PreferenceUtils.getInt(frame, "key_course_last_position_id41" + uid, 0));

        ViewPager pager = frame.findViewById(R.id.vp_extra_header);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.rl_ad_course).getVisibility());
        assertEquals(2, ((ViewGroup) frame.findViewById(R.id.ll_points)).getChildCount());
        // The catalog ad opens series 42 and also stores 2011 as that series' last position.
        adImage(pager, "\"op_type\":44").performClick();
        assertEquals(42, openedSeries().series_type);
        assertEquals(2011, PreferenceUtils.getInt(frame, "key_course_last_position_id42" + uid, 0));
        // This ad starts the frame again on tab 1.
        adImage(pager, "\"op_type\":5").performClick();
        assertEquals(1, next().getIntExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, -1));

        list().getChildAt(1).findViewById(R.id.rl_course_item).performClick();
        assertEquals(41, openedSeries().series_type);
        list().getChildAt(2).findViewById(R.id.rl_course_item).performClick();
        assertEquals(42, openedSeries().series_type);

        // Request 306 changes server data first, so that the status event for catalog 9022 reloads
        // the list. The test waits until a row text from the first load is gone.
        HomeStudyTest.send(306, 902, 9022);
        EventBus.getDefault().post(new CatalogStatusEvent(9022, 2));
        StubServer.waitUntil(() -> !StubServer.texts(frame).contains("英语水平测试"));
        texts = StubServer.texts(frame);
        assertTrue(texts, texts.contains("自然拼读 | Level 1 | Letter A"));

        // the tab's view destroyed and made again builds its list again
        Fragment tab = frame.getSupportFragmentManager().findFragmentById(R.id.fl_content_ql);
        // commitNow makes both steps synchronous, so the view is destroyed and rebuilt before the
        // wait starts.
        frame.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        frame.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        StubServer.waitUntil(() -> list().getAdapter() != null && list().getChildCount() == 3);
        assertEquals(View.GONE, frame.findViewById(R.id.rl_loading).getVisibility());
    }

    @Test
    public void failedLoadRetriesAfterAReloadAndBuildsListWithoutAds() throws Exception {
        stub.signIn();
        // Points requests at a local address so that they fail, leaving the loading panel with its
        // retry label.
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        controller = Robolectric.buildActivity(FrameActivity.class,
                new Intent().putExtra(FrameActivity.EXTRA_CHANGE_FRAGMENT, 1)).setup();
        frame = controller.get();
        StubServer.waitUntil(() -> StubServer.texts(frame).contains("点击重试"));
        ApiEndpoints.customHywUrl = stub.server.getBaseUrl();
        // The status event arrives after the failure, with the server reachable again. The retry
        // label must still be found in the loading panel afterwards.
        EventBus.getDefault().post(new CatalogStatusEvent(1011, 1));
        StubServer.settle();
        StubServer.waitUntil(() -> true);

        View retry = null;
        ViewGroup loading = frame.findViewById(R.id.rl_loading);
        for (View v : loading.getTouchables()) {
            // Keeps the last touchable TextView in the loading panel whose text is the retry
            // label.
            retry = v instanceof android.widget.TextView && "点击重试".contentEquals(((android.widget.TextView) v).getText()) ? v : retry;
        }
        retry.performClick();
        // The loading message replaces the retry text as soon as the click is handled.
        assertTrue(StubServer.texts(frame).contains("正在加载课程资源，请稍候..."));
        StubServer.settle();
        // Any request sent after settle() fails again. The list must still be built, while the ad
        // area stays gone.
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        StubServer.waitUntil(() -> list().getAdapter() != null && list().getChildCount() == 3);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(View.GONE, frame.findViewById(R.id.rl_ad_course).getVisibility());
        assertTrue(StubServer.texts(frame).contains("少儿英语启蒙"));
    }
}
