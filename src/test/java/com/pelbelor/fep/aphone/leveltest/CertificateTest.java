/*
 * Runs the level-certificate flow. certificate() passes and signs a catalog through the stub
 * server, shows the certificate dialog in a bare FragmentActivity, and opens the certificate page
 * from the dialog's button. share and pick drive the share sheet and return the text placed in the
 * chooser intent, or null when nothing was started. gold and serverGold read the app's cached
 * balance, the latter after a refresh. The two tests check the signed share link, and that the
 * reward follows only a share that actually starts.
 */
package com.pelbelor.fep.aphone.leveltest;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.LevelCertificationActivity;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dialog.LevelCertificationDialog;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import zhl.common.request.RequestFactory;
import zhl.common.utils.HashUtils;

import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.next;
import static com.pelbelor.fep.aphone.leveltest.LevelCheckTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The level certificate: dialog, page, share and the share reward. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {
    @Rule
    public StubServer stub = new StubServer();

    /** Passes a practice catalog and signs it as the result page does; shows the dialog as the course path does. */
    static LevelCertificationActivity certificate(int catalogId, int index, String name) {
        // The second request's data is the sign result that the dialog and the page both show.
        send(RequestFactory.create(198, 6, 9000, 0, index));
        CourseSignResultEntity cert = (CourseSignResultEntity) send(RequestFactory.create(404, catalogId));
        FragmentActivity path = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LevelCertificationDialog.newInstance(cert).show(path);
        DialogFragment d = fragment(path, "LevelCertificationDialog");
        assertEquals(name, ((TextView) d.getDialog().findViewById(R.id.tv_name)).getText().toString());
        d.getDialog().findViewById(R.id.btn_get).performClick();
        // next() asserts that the dialog's button started the certificate page; that intent is
        // then built into the returned activity.
        LevelCertificationActivity a = Robolectric.buildActivity(LevelCertificationActivity.class, next(path, LevelCertificationActivity.class)).setup().get();
        assertTrue(StubServer.texts(a), StubServer.texts(a).contains(name + " | " + cert.certificate_des));
        return a;
    }

    /**
     * Returns null when no fragment has the tag. Tests use that to assert a dialog is absent.
     */
    static DialogFragment fragment(FragmentActivity a, String tag) {
        StubServer.waitUntil(() -> true);
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String share(LevelCertificationActivity a, int target) {
        a.findViewById(R.id.btn_share).performClick();
        return pick(a, target);
    }

    /** Taps a target (or cancel) in the share sheet; answers the text handed to the share sheet. */
    static String pick(LevelCertificationActivity a, int target) {
        StubServer.waitUntil(() -> fragment(a, "ShareWXDialog") != null);
        DialogFragment sheet = fragment(a, "ShareWXDialog");
        assertEquals("每日首次分享后可获得10个智慧币奖励", ((TextView) sheet.getDialog().findViewById(com.daasuu.ei.R.id.title)).getText().toString());
        sheet.getDialog().findViewById(target).performClick();
        // Waits until the page's request helper hides its loading dialog. Both field names are
        // read by reflection, so renaming either one breaks this wait.
        StubServer.waitUntil(() -> !ReflectionHelpers.<Dialog>getField(ReflectionHelpers.getField(a, "screenRequests"), "loadingDialog").isShowing());
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // No chooser, after a cancel or a failed start, gives null. Otherwise the text comes from
        // the wrapped intent in EXTRA_INTENT.
        return chooser == null ? null : ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static long gold() {
        return OwnApplicationLike.getUserInfo().userGold.gold;
    }

    /** The server's gold, fetched as the app fetches the user. */
    static long serverGold() {
        // -1 is a sentinel. The wait ends only once refreshUser has stored a non-negative balance,
        // so a negative balance from the server would never end it.
        OwnApplicationLike.getUserInfo().userGold.gold = -1;
        UserManager.refreshUser();
        StubServer.waitUntil(() -> gold() >= 0);
        return gold();
    }

    @Test
    public void certificateSharesSignedLinkAndRewardsTheShare() throws Exception {
        stub.signIn();
        // Each row is a catalog id, the index passed to certificate, and the share target's view
        // id.
        int[][] catalogs = {{1013, 9, R.id.iv_wx}, {1023, 14, R.id.iv_circle}};
        String[] names = {"启蒙一级证书", "启蒙二级证书"};
        for (int k = 0; k < 2; k++) {
            LevelCertificationActivity a = certificate(catalogs[k][0], catalogs[k][1], names[k]);
            long before = serverGold();
            String text = share(a, catalogs[k][2]);
            int record = ((CourseSignResultEntity) a.getIntent().getSerializableExtra("LEVEL_CERTIFICATION")).sign_record_id;
            assertTrue(text, text.startsWith("我在少儿英语启蒙启蒙 Level " + (k + 1) + "获得了等级证书！\n"));
            // The link is signed with HashUtils.hash of "qlyy_sign_record_id:" plus the record.
            // For record 7, that is the hash of "qlyy_sign_record_id:7".
            assertTrue(text, text.endsWith("/files/share-certificate.html?business_id=10&sign_record_id=" + record
                    + "&sign=" + HashUtils.hash("qlyy_sign_record_id:" + record)));
            // Only the first share in the test earns the reward. The second certificate's share in
            // the same test shows no GoldDialog.
            if (k == 0) {
                StubServer.waitUntil(() -> fragment(a, "GoldDialog") != null && gold() == before + 1000);
                assertEquals("获得10智慧币", ((TextView) fragment(a, "GoldDialog").getDialog().findViewById(R.id.tv_gold)).getText().toString());
            } else {
                assertNull(fragment(a, "GoldDialog"));
            }
        }
    }

    @Test
    public void onlyASuccessfulShareClaimsTheReward() throws Exception {
        stub.signIn();
        LevelCertificationActivity a = certificate(1013, 9, "启蒙一级证书");
        long before = serverGold();
        assertNull(share(a, R.id.tv_cancel));
        // With activity checking on, a share intent that no activity resolves is not started, so
        // the share returns null and no reward dialog appears. Checking is then turned off, and
        // only the share that starts is rewarded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(share(a, R.id.iv_wx));
        assertNull(fragment(a, "GoldDialog"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        pick(a, R.id.iv_circle);
        StubServer.waitUntil(() -> fragment(a, "GoldDialog") != null && gold() == before + 1000);
    }
}
