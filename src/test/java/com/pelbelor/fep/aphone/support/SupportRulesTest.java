/*
 * Checks support rules away from the screens: CatalogLockHelper's unlock decision, RequestRecord's
 * due flags, the addresses ApiEndpoints gives per mode, and ResourceDownloader's outcome for a
 * reachable and an unreachable URL. The download helper records the callback sequence as a list
 * and waits for two calls, which both outcomes reach: start then success, or start then failed.
 */
package com.pelbelor.fep.aphone.support;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.helper.CatalogLockHelper;
import com.pelbelor.fep.aphone.util.RequestRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zhl.common.utils.ApiEndpoints;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {
    @Rule
    public StubServer stub = new StubServer();

    private static CourseCatalogEntity catalog(int lock, int buyAll, String groupCode) {
        CourseCatalogEntity catalog = new CourseCatalogEntity();
        // Every catalog is built on course 102; only lock, buy_all and group_code vary.
        catalog.course_id = 102;
        catalog.lock = lock;
        catalog.buy_all = buyAll;
        catalog.group_code = groupCode;
        return catalog;
    }

    @Test
    public void onlyFreeOrBoughtCatalogsAreUnlocked() {
        stub.signIn();
        CatalogLockHelper helper = new CatalogLockHelper();
        helper.start();
        StubServer.waitUntil(() -> true);
        // lock 1 unlocks on its own; with lock 0, buy_all 1 unlocks only while group_code is
        // empty.
        assertTrue(helper.isUnlocked(catalog(1, 0, "")));
        assertFalse(helper.isUnlocked(catalog(0, 0, "")));
        assertTrue(helper.isUnlocked(catalog(0, 1, "")));
        assertFalse(helper.isUnlocked(catalog(0, 1, "G1")));
        helper.stop();
    }

    @Test
    public void dataIsDueUntilMarkedRefreshedPerIdAndKey() {
        stub.signIn();
        // Due flags are kept per id and key: marking 106 with key 1 clears only that pair, while
        // key 2 and the one-argument form for 2 stay due.
        assertTrue(RequestRecord.isDue(106, 1));
        RequestRecord.markRefreshed(106, 1);
        assertFalse(RequestRecord.isDue(106, 1));
        assertTrue(RequestRecord.isDue(106, 2));
        assertTrue(RequestRecord.isDue(2));
    }

    @Test
    public void eachModesAddressesMeetOnItsServers() {
        // custom: the education address is the host root the user-id address is built on
        assertEquals(ApiEndpoints.getEducationApiUrl() + "/information/userinfo/getuseridbytoken", ApiEndpoints.getUserIdByTokenUrl());
        // In every mode but custom, the pay address equals the education address.
        for (int mode : new int[]{ApiEndpoints.MODE_PREVIEW, ApiEndpoints.MODE_TEST, ApiEndpoints.MODE_STAGING, ApiEndpoints.MODE_LOCAL_DEV}) {
            ApiEndpoints.environment = mode;
            assertEquals("mode " + mode, ApiEndpoints.getEducationApiUrl(), ApiEndpoints.getPayApiUrl());
        }
        // environment is static, so custom is set back after the loop for the other tests.
        ApiEndpoints.environment = ApiEndpoints.MODE_CUSTOM;
    }

    private static List<String> download(int groupId, String url) {
        final List<String> calls = new ArrayList<>();
        // file.type 2 and id groupId match the first two arguments of getLocalPath, which the test
        // uses to find the downloaded file.
        ResourceFileEn file = new ResourceFileEn();
        file.id = groupId;
        file.type = 2;
        file.url = url;
        ArrayList<ResourceFileEn> files = new ArrayList<>();
        files.add(file);
        new ResourceDownloader(groupId, RuntimeEnvironment.getApplication(), files, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onDownloadStart() {
                calls.add("start");
            }

            @Override
            public void onDownloadSuccess() {
                calls.add("success");
            }

            @Override
            public void onDownloadFailed() {
                calls.add("failed");
            }

            @Override
            public void onDownloadCancelled() {
                calls.add("cancelled");
            }
        }).start();
        // onProgress records nothing, so only start and the final outcome count toward the two
        // calls awaited.
        StubServer.waitUntil(() -> calls.size() == 2);
        return calls;
    }

    @Test
    public void downloadsKeepOnlyCompleteFiles() {
        File kept = new File(ResourceDownloader.getLocalPath(2, 71, ""));
        assertEquals("[start, success]", download(71, stub.server.getBaseUrl() + "/files/word.wav").toString());
        // A WAV header alone is 44 bytes, so a longer file shows that sample data was written.
        assertTrue(kept.length() > 44);
        File lost = new File(ResourceDownloader.getLocalPath(2, 72, ""));
        assertEquals("[start, failed]", download(72, "http://127.0.0.1:1/files/word.wav").toString());
        // A failed download leaves no file at its local path.
        assertFalse(lost.exists());
    }
}
