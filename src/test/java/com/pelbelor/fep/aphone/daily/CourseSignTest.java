/*
 * Tests the sign-in page, opened both directly and from a web page's JavaScript bridge, with
 * DailyStub as the server. Each test first submits a daily result so request 403 has today's study
 * to report. assertFigures then checks the minutes, the sign days and the seven-day week row. The
 * first test also shares through the iv_wx target and checks the share text, the reward toast and
 * the gold balance.
 */
package com.pelbelor.fep.aphone.daily;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.course.CourseSignActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.home.WebPageTest;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.stream.IntStream;

import zhl.common.utils.HashUtils;

import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseSignTest {
    @Rule
    public DailyStub stub = new DailyStub();

    @Test
    public void signPageShowsTheWeekAndRewardsAShare() throws Exception {
        // The arguments are a finished result scored 10000 with two remarks. That gives today's
        // two minutes behind the figures below.
        DailyStub.submit(true, 10000, DailyStub.remark("q-d1", 2, true), DailyStub.remark("q-d2", 4, true));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This starts with catalog 9011 and record 7. The queued intent is then replayed into the
        // built activity.
        CourseSignActivity.start(host, 9011, 7);
        CourseSignActivity a = Robolectric.buildActivity(CourseSignActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertFigures(a);

        int gold = OwnApplicationLike.getUserInfo().userGold.gold;
        DailyStub.share(a);
        String text = DailyStub.tap(a, R.id.iv_wx);
        assertTrue(text.startsWith("我已累计打卡3天，一起来学英语吧！"));
        // The signature is HashUtils.hash over a string naming record 7, so the link only matches
        // if both sides build that string the same way.
        assertTrue(text.endsWith("/files/share-sign.html?sign_record_id=7&signature=" + HashUtils.hash("qlyy_sign_record_id:7")));
        waitUntil(() -> "分享成功！获得10个智慧币！".equals(ShadowToast.getTextOfLatestToast()));
        // the server's gold also holds the 500 of the submitted daily result
        waitUntil(() -> OwnApplicationLike.getUserInfo().userGold.gold == gold + 500 + 1000);
    }

    @Test
    public void webPageRouteOpensTheSignPageWithItsCatalogAndRecord() throws Exception {
        DailyStub.submit(true, 10000, DailyStub.remark("q-d1", 2, true), DailyStub.remark("q-d2", 4, true));
        // The page opens with the flag true. The bridge object is then taken from the shadow
        // WebView under the name "zhlWebView", the same way a page script would reach it.
        CommonWebViewActivity.start(RuntimeEnvironment.getApplication(), stub.server.getBaseUrl() + "/files/activity.html", true);
        ActivityController<CommonWebViewActivity> web = Robolectric.buildActivity(CommonWebViewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Object js = shadowOf((WebView) web.get().findViewById(R.id.wv_content)).getJavascriptInterface("zhlWebView");

        // An unknown activity name must show a toast and start nothing.
        WebPageTest.call(js, "openAnyActivity", (Object) new String[]{"NoSuchActivity", "CATALOG", "1011"});
        assertEquals("页面不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(web.get()).getNextStartedActivity());

        // After the activity name, the array alternates keys and values. RECORD is today's epoch
        // day.
        WebPageTest.call(js, "openAnyActivity", (Object) new String[]{"CourseSignActivity", "CATALOG", "1011", "RECORD", String.valueOf(LocalDate.now().toEpochDay())});
        waitUntil(() -> shadowOf(web.get()).peekNextStartedActivity() != null);
        assertFigures(Robolectric.buildActivity(CourseSignActivity.class, shadowOf(web.get()).getNextStartedActivity()).setup().get());
        // The absence of the error toast shows that the bridge parsed the extras it passed.
        assertFalse(ShadowToast.showedToast("数据错误"));
        web.pause().stop().destroy();
    }

    /** The figures of request 403 after the submitted daily result: today's minutes, sign days, the week row. */
    private static void assertFigures(CourseSignActivity a) {
        TextView minutes = a.findViewById(R.id.tv_study_time);
        // The figures arrive asynchronously, so the minutes text is awaited before anything is
        // read.
        waitUntil(() -> minutes.getText().length() > 0);
        assertEquals("今日学习\n2分钟", minutes.getText().toString());
        assertEquals("累计达标\n3天", ((TextView) a.findViewById(R.id.tv_study_days)).getText().toString());
        RecyclerView week = a.findViewById(R.id.rv_week);
        LocalDate today = LocalDate.now();
        // Study falls on today, yesterday and three days ago, but only days on or after this
        // week's Monday are on the row. On a Tuesday, offsets 0 and 1 count and 3 falls in the
        // week before, giving 2. On a Monday, only offset 0 counts.
        long studied = IntStream.of(0, 1, 3).filter(d -> !today.minusDays(d).isBefore(today.with(DayOfWeek.MONDAY))).count();
        int signed = 0;
        for (int i = 0; i < week.getChildCount(); i++) {
            // A day counts as signed when its status background was created from ic_sign.
            signed += shadowOf(week.getChildAt(i).findViewById(R.id.iv_status).getBackground()).getCreatedFromResId() == R.drawable.ic_sign ? 1 : 0;
        }
        assertEquals(7, week.getChildCount());
        assertEquals(studied, signed);
    }
}
