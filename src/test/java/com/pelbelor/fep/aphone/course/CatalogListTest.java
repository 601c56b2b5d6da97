/*
 * A Robolectric test of CourseCatalogListActivity. It fetches series 42 through CoursePathTest's
 * helpers and launches the catalog list for that series' first course from a blank host, as the
 * app does. It then checks the grid's three cells: their texts, which cells show a lock badge, and
 * where a tap on each leads. The one unlocked catalog opens StudyGuideActivity, while the locked
 * ones open the purchase page in CommonWebViewActivity.
 */
package com.pelbelor.fep.aphone.course;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.course.CourseCatalogListActivity;
import com.pelbelor.fep.aphone.activity.course.StudyGuideActivity;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.pelbelor.fep.aphone.course.CoursePathTest.series;
import static com.pelbelor.fep.aphone.course.CoursePathTest.started;
import static com.pelbelor.fep.aphone.course.CoursePathTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CatalogListTest {
    @Rule
    public StubServer stub = new StubServer();

    @Test
    public void gridShowsTheCoursesCatalogsAndLockedOnesLeadToThePurchasePage() {
        stub.signIn();
        Activity host = Robolectric.setupActivity(Activity.class);
        CourseEntity course = series(42).course_info.get(0);
        // start() is called on a blank host so the intent it builds can be taken back with
        // started() and used to build the real activity.
        CourseCatalogListActivity.start(host, course);
        CourseCatalogListActivity a = Robolectric.buildActivity(CourseCatalogListActivity.class,
                started(host, CourseCatalogListActivity.class)).setup().get();
        GridView grid = a.findViewById(R.id.gv_items);
        String shown = "";
        int[] badges = new int[3];
        View[] cells = new View[3];
        for (int i = 0; i < 3; i++) {
            // Each cell is built straight from the adapter with no convertView, so it is a new
            // view whatever the grid itself has laid out.
            cells[i] = grid.getAdapter().getView(i, null, grid);
            shown += texts(cells[i]);
            badges[i] = cells[i].findViewById(R.id.iv_permission).getVisibility();
        }
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Level 1", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // Per cell the title comes first, then its subtitle, each followed by " | ", in grid
        // order.
        assertEquals("Letter A | 字母A | Letter B | 字母B | Test 1 | 等级考核 | ", shown);
        // Only the first catalog hides its lock badge.
        assertEquals(View.GONE, badges[0]);
        assertEquals(View.VISIBLE, badges[1]);
        assertEquals(View.VISIBLE, badges[2]);

        // performItemClick hands the cell, position and id to the grid's item listener; started()
        // reads the recorded start at once, so no looper idle is needed.
        grid.performItemClick(cells[0], 0, 0);
        assertEquals(2011, ((CourseCatalogEntity) started(a, StudyGuideActivity.class).getSerializableExtra("CATALOG")).catalog_id);
        for (int i = 1; i < 3; i++) {
            grid.performItemClick(cells[i], i, i);
            String url = started(a, CommonWebViewActivity.class).getStringExtra("URL");
            // The URL is the assertion message so a failure shows it; both locked cells lead to
            // the same purchase query.
            assertTrue(url, url.contains("buy-course.html?business_id=10&recharge_source=ZHL_EXPAND_COURSE"));
        }
    }
}
