/*
 * Tests the study tab, FrameActivity's default tab, against the stub server: the user header, the
 * ad banner, the sign card, the daily English card and the my-courses list. open() signs in and
 * starts the activity. Tests that need failing requests sign in, point ApiEndpoints.customHywUrl
 * at a local address, and then call start(). Server data is changed through send(), and the tab is
 * then made to refresh through UserManager or an EventBus event. Started activities are read from
 * the shadow, one intent per next() call.
 */
package com.pelbelor.fep.aphone.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.activity.course.CoursePathActivity;
import com.pelbelor.fep.aphone.activity.course.DailyChooseQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.DailyRecordActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.entity.course.CourseSerieEntity;
import com.pelbelor.fep.aphone.event.CourseRefreshEvent;
import com.pelbelor.fep.aphone.fragment.home.HomeCourseFragment;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.request.RequestFactory;
import zhl.common.utils.ApiEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class HomeStudyTest {
    @Rule
    public StubServer stub = new StubServer();
    private ActivityController<FrameActivity> controller;
    private FrameActivity frame;

    private void open() {
        stub.signIn();
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(FrameActivity.class, new Intent()).setup();
        frame = controller.get();
    }

    @After
    public void close() {
        // Each test must have built the controller, including the tests that call start()
        // directly.
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) frame.findViewById(id)).getText().toString();
    }

    private void waitText(int id, String text) {
        // Views fill asynchronously after requests return, so the test polls instead of reading
        // once.
        StubServer.waitUntil(() -> text.equals(text(id)));
    }

    /** Sends one of the app's requests and answers its data. */
    static Object send(int id, Object... args) {
        // Shared with HomeCourseTest and JumpOpTest so they can change server data the same way.
        return StubServer.data(RequestFactory.create(id, args));
    }

    private Intent next() {
        StubServer.waitUntil(() -> shadowOf(frame).peekNextStartedActivity() != null);
        return shadowOf(frame).getNextStartedActivity();
    }

    @Test
    public void headerShowsUserAndRedrawsOnUserChange() {
        open();
        waitText(R.id.tv_user_name, "李明");
        assertEquals("12", text(R.id.tv_user_coin));
        // Requests 15 and 198 change server data without redrawing anything. Only
        // UserManager.refreshUser() makes the header show the new name and a coin count of 14.
        send(15, "real_name", "李小明", "");
        send(198, 3, 10000, 0, 3);
        UserManager.refreshUser();
        waitText(R.id.tv_user_name, "李小明");
        assertEquals("14", text(R.id.tv_user_coin));
    }

    @Test
    public void adBannerScrollsJumpsAndReloadsAfterFailure() {
        stub.signIn();
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        start();
        View reload = frame.findViewById(R.id.tv_reload);
        // The first load fails, so the reload button shows. The address is restored before the
        // click, so the retry reaches the server.
        StubServer.waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        ApiEndpoints.customHywUrl = stub.server.getBaseUrl();
        reload.performClick();
        ViewPager pager = frame.findViewById(R.id.vp_ad);
        StubServer.waitUntil(() -> pager.getAdapter() != null);
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(2, ((ViewGroup) frame.findViewById(R.id.ll_points)).getChildCount());
        int first = pager.getCurrentItem();
        // Idling the main looper for five seconds must advance the banner by exactly one page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(first + 1, pager.getCurrentItem());

        // Ad clicks go through the same jump handling as JumpOpTest: the course ad opens series
        // 41, and the web ad opens the page under the stub server's base URL.
        HomeCourseTest.adImage(pager, "\"op_type\":43").performClick();
        Intent course = next();
        assertEquals(CoursePathActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(41, ((CourseSerieEntity) course.getSerializableExtra("SERISE_COURSE")).series_type);
        HomeCourseTest.adImage(pager, "\"op_type\":14").performClick();
        Intent web = next();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(stub.server.getBaseUrl() + "/files/activity.html", web.getStringExtra("URL"));
    }

    @Test
    public void signCardShowsRecordReloadsAndOpensWeekPage() {
        open();
        waitText(R.id.tv_sign_day, "累计打卡2天");
        assertEquals("已学习0分钟", text(R.id.tv_study_time));
        RecyclerView week = frame.findViewById(R.id.sign_week_list);
        // One cell per weekday, and the first and last cells carry the week's first and last
        // labels.
        assertEquals(7, week.getChildCount());
        assertEquals("一", ((TextView) week.getChildAt(0).findViewById(R.id.tv_week)).getText().toString());
        assertEquals("日", ((TextView) week.getChildAt(6).findViewById(R.id.tv_week)).getText().toString());
        send(198, 3, 10000, 0, 3);
        // After request 198, the refresh event reloads the card: the count rises by one, the study
        // time reads 2 minutes, and the icon switches to the signed drawable.
        EventBus.getDefault().post(new CourseRefreshEvent());
        waitText(R.id.tv_sign_day, "累计打卡3天");
        assertEquals("已学习2分钟", text(R.id.tv_study_time));
        ImageView signIcon = frame.findViewById(R.id.iv_sign);
        // getCreatedFromResId checks which drawable resource the image was set from.
        assertEquals(R.drawable.signed_icon, shadowOf(signIcon.getDrawable()).getCreatedFromResId());
        frame.findViewById(R.id.rl_sign).performClick();
        Intent web = next();
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL").endsWith("/week-reach-standard.html"));
    }

    @Test
    public void goStudyOnEmptyCoursesShowsCourseTab() {
        stub.signIn();
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        start();
        // With requests failing, the my-courses area is empty and shows the go-study button.
        StubServer.waitUntil(() -> frame.findViewById(R.id.tv_go_study) != null);
        frame.findViewById(R.id.tv_go_study).performClick();
        StubServer.waitUntil(() -> true);
        for (android.support.v4.app.Fragment f : frame.getSupportFragmentManager().getFragments()) {
            // After the click, of the two fragments only HomeCourseFragment is visible.
            assertEquals(f.getClass().getSimpleName(), f instanceof HomeCourseFragment, f.isVisible());
        }
        assertTrue(frame.getSupportFragmentManager().getFragments().size() == 2);
    }

    @Test
    public void dailyEnglishCardIsCachedPerUserAndOpensByType() {
        open();
        StubServer.waitUntil(() -> text(R.id.tv_today_words).startsWith("【"));
        // The key is the constant directly followed by the user id, with no separator.
        String key = "KEY_MY_DAILY_ENGLISH_INFO" + OwnApplicationLike.getUserId();
        String cached = PreferenceUtils.getString(frame, key);
        // The cached JSON's type field decides which screen the card opens: 4 opens the choice
        // screen, anything else the read-aloud screen.
        boolean choose = cached.contains("\"type\":4");
        assertEquals(choose ? "【每日一练】谚语小测验" : "【每日跟读】熟能生巧", text(R.id.tv_today_words));
        assertEquals("立即去学习", text(R.id.tv_today_words_state));
        frame.findViewById(R.id.cv_today_words).performClick();
        assertEquals((choose ? DailyChooseQuestionActivity.class : DailyRecordActivity.class).getName(),
                next().getComponent().getClassName());
        // The first activity is destroyed before its cache is rewritten, because start() replaces
        // the controller.
        controller.pause().stop().destroy();

        // Offline, the cached item is shown; the other type opens the other screen.
        PreferenceUtils.putString(frame, key, cached.replace("\"type\":" + (choose ? 4 : 1), "\"type\":" + (choose ? 1 : 4)));
        ApiEndpoints.customHywUrl = "http://127.0.0.1:1";
        start();
        StubServer.waitUntil(() -> text(R.id.tv_today_words).startsWith("【"));
        frame.findViewById(R.id.cv_today_words).performClick();
        assertEquals((choose ? DailyRecordActivity.class : DailyChooseQuestionActivity.class).getName(),
                next().getComponent().getClassName());
    }

    @Test
    public void myCoursesOpenTheirSeriesAtTheCatalog() {
        open();
        RecyclerView list = frame.findViewById(R.id.rv_study_event);
        // The adapter holds three items; positions 1 and 2 are the course rows the loop clicks.
        StubServer.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        String texts = StubServer.texts(frame);
        assertTrue(texts, texts.contains("少儿英语启蒙启蒙 Level 1 : 颜色 | 学习中 | 少儿英语启蒙启蒙 Level 1 : 你好 | 学习中"));
        String uid = "_" + OwnApplicationLike.getUserId();
        assertTrue(PreferenceUtils.getString(frame, "key_my_course_list" + OwnApplicationLike.getUserId()).contains("1012"));
        int[] catalogs = {1012, 1011};
        for (int row = 1; row <= 2; row++) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
            Intent course = next();
            assertEquals(CoursePathActivity.class.getName(), course.getComponent().getClassName());
            // Each click stores that row's catalog as series 41's last position: row 1 stores
            // 1012, row 2 stores 1011.
            assertEquals(catalogs[row - 1], PreferenceUtils.getInt(frame, "key_course_last_position_id41" + uid, 0));
        }

        // no study kept any more: the list comes back empty, and the rows shown still open
        ((List<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(stub.server, "store"), "studyRecords")).clear();
        // Pausing and resuming makes the tab ask for its courses again.
        controller.pause().resume();
        StubServer.settle();
        StubServer.waitUntil(() -> true);
        assertEquals(3, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(CoursePathActivity.class.getName(), next().getComponent().getClassName());
    }
}
