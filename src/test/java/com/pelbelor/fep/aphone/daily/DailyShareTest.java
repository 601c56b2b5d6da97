/*
 * Checks that sharing a finished daily item pays out gold and does so only once. DailyStub makes a
 * choice item or a read-aloud item today's item, submits an answer to it, and opens its screen the
 * way the study tab does. Each test then opens the share sheet, taps one target, and reads two
 * things: the text handed to the system share chooser and the gold dialog. The rule signs in
 * before each test and puts the default time zone back afterwards.
 */
package com.pelbelor.fep.aphone.daily;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.course.DailyChooseQuestionActivity;
import com.pelbelor.fep.aphone.activity.course.DailyRecordActivity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zhl.common.utils.HashUtils;

import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyShareTest {
    /**
     * DailyStub runs its before() and after() around every test, so each test starts signed in,
     * with media players stubbed and today's zone free to change.
     */
    @Rule
    public DailyStub stub = new DailyStub();

    /** Today's item of that kind, answered, opened from the study tab. */
    static <T extends FragmentActivity> T answered(Class<T> screen, boolean choice) {
        // The choice kind is submitted with two right answers in the form the choice screen keeps.
        // The read-aloud kind gets no remarks. The item is submitted first, so the screen opens on
        // an item that is already answered.
        DailyStub.submit(choice, 10000, choice ? new String[]{DailyStub.remark("q-d1", 2, true), DailyStub.remark("q-d2", 4, true)} : new String[0]);
        return DailyStub.open(screen, choice);
    }

    @Test
    public void sharedResultIsRewarded() throws Exception {
        DailyChooseQuestionActivity choose = answered(DailyChooseQuestionActivity.class, true);
        // The balance is read before sharing so that the later wait compares against this baseline
        // instead of a fixed amount.
        int gold = OwnApplicationLike.getUserInfo().userGold.gold;
        DailyStub.share(choose);
        String text = DailyStub.tap(choose, R.id.iv_wx);
        assertTrue(text.startsWith("李明完成了每日一练，你也来试试！"));
        // The link must carry the user id and the resource id, plus a sign. The test rebuilds that
        // sign with HashUtils over a string holding the same two ids.
        assertTrue(text.endsWith("/files/share-daily-choose.html?business_id=10&uid=10001&resource_id=801&sign="
                + HashUtils.hash("ql_daily_english_10001_801_SIGN_SALT_PLACEHOLDER")));
        assertEquals("获得50智慧币", DailyStub.gold(choose));
        // The balance changes asynchronously, so the test polls until it has risen by 5000 over
        // the baseline.
        waitUntil(() -> OwnApplicationLike.getUserInfo().userGold.gold == gold + 5000);

        // A second kind of item in the same test is also rewarded, because it is a different
        // resource.
        DailyRecordActivity record = answered(DailyRecordActivity.class, false);
        DailyStub.share(record);
        text = DailyStub.tap(record, R.id.iv_circle);
        assertTrue(text.startsWith("李明的每日跟读，快来听听吧！"));
        assertTrue(text.contains("resource_id=802&sign=" + HashUtils.hash("ql_daily_english_10001_802_YOUR_SIGN_SECRET")));
        assertEquals("获得50智慧币", DailyStub.gold(record));
    }

    @Test
    public void onlyAFirstSuccessfulShareIsRewarded() {
        DailyChooseQuestionActivity a = answered(DailyChooseQuestionActivity.class, true);
        DailyStub.share(a);
        // Cancel starts no chooser, so tap() answers null.
        assertNull(DailyStub.tap(a, R.id.tv_cancel));
        DailyStub.share(a);
        // With activity checks on, a started intent that no activity resolves fails. The share
        // does not go out, tap() answers null, and no gold dialog is added.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(DailyStub.tap(a, R.id.iv_wx));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("GoldDialog"));
        // With the checks off again, the share succeeds, and this first success shows the reward.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        DailyStub.tap(a, R.id.iv_wx);
        assertEquals("获得50智慧币", DailyStub.gold(a));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("GoldDialog")).dismiss();
        // A further successful share: the test waits until the latest dialog closes and then finds
        // no gold dialog.
        DailyStub.share(a);
        DailyStub.tap(a, R.id.iv_wx);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("GoldDialog"));
    }
}
