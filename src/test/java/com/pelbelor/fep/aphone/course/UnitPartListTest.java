/*
 * Tests the unit list that UnitPartListActivity.start opens for a course type. open waits until
 * the loading text disappears, so it returns a screen showing loaded rows, the in-development
 * notice or the server's refusal. rows skips the list's first and last adapter positions and
 * appends "VIP | " where the permission badge shows. The tests check which rows open the study
 * guide, the purchase page or nothing. They also check that a type's rows are still shown after
 * the server stops.
 */
package com.pelbelor.fep.aphone.course;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.course.UnitPartListActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelbelor.fep.aphone.course.CoursePathTest.started;
import static com.pelbelor.fep.aphone.course.CoursePathTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnitPartListTest {
    @Rule
    public StubServer stub = new StubServer();

    private UnitPartListActivity open(int type) {
        Activity host = Robolectric.setupActivity(Activity.class);
        UnitPartListActivity.start(host, type);
        UnitPartListActivity a = Robolectric.buildActivity(UnitPartListActivity.class,
                started(host, UnitPartListActivity.class)).setup().get();
        // The loading text is the only signal of completion, and a refusal also replaces it.
        StubServer.waitUntil(() -> !StubServer.texts(a).contains("正在加载信息"));
        return a;
    }

    /** The rows under the header: each row's texts, and "VIP" where the badge shows. */
    private static String rows(UnitPartListActivity a) {
        ListView list = a.findViewById(R.id.zlv_units);
        String s = "";
        // Starting at 1 and stopping one before the end skips the header and the footer. For type
        // 10 the adapter holds a header, three catalogs and a footer, so the loop reads positions
        // 1 to 3.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            s += texts(row) + (row.findViewById(R.id.iv_permission).getVisibility() == View.VISIBLE ? "VIP | " : "");
        }
        return s;
    }

    @Test
    public void unitListShowsTheSentenceAndTheFirstCoursesCatalogsBehindThePurchaseGate() {
        stub.signIn();
        UnitPartListActivity a = open(10);
        String shown = StubServer.texts(a);
        assertTrue(shown, shown.contains("背单词") && shown.contains("Many a little makes a mickle. | 积少成多。"));
        assertEquals("Letter A | Letter B | VIP | Test 1 | VIP | ", rows(a));
        ListView list = a.findViewById(R.id.zlv_units);
        // Position 1 is the first catalog, which has no badge, so it opens the study guide with
        // catalog 2011.
        list.performItemClick(null, 1, 1);
        assertEquals(2011, ((CourseCatalogEntity) started(a, StudyGuideActivity.class).getSerializableExtra("CATALOG")).catalog_id);
        // Position 2 carries the VIP badge, so the tap goes to the purchase page for business 10
        // instead.
        list.performItemClick(null, 2, 2);
        assertTrue(started(a, CommonWebViewActivity.class).getStringExtra("URL").contains("buy-course.html?business_id=10&recharge_source=ZHL_EXPAND_COURSE"));
        // the "in development" footer after the three catalogs opens nothing
        list.performItemClick(null, 4, 4);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unitListIsKeptForAnHourAnEmptyTypeIsInDevelopmentAndARefusalSaysWhy() {
        // refused by the server (not signed in): its message in place of the endless loading
        assertTrue(StubServer.texts(open(10)).contains("登录已过期"));
        stub.signIn();
        // Type 3 has no units, so the list shows the development notice rather than rows.
        assertTrue(StubServer.texts(open(3)).contains("课程开发中,敬请期待"));
        // The rows are read before the server stops. The second open can only match them if the
        // list comes from what was kept rather than from a new request.
        String rows = rows(open(1));
        stub.server.stop();
        assertEquals(rows, rows(open(1)));
        assertTrue(rows, rows.contains("Hello!"));
    }
}
