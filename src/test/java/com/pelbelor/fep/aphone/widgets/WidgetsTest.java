/*
 * Tests that build each custom view or choice adapter by hand over a bare Activity whose content
 * is a FrameLayout, measure and lay it out at fixed sizes, and check the result. They look at
 * drawn pixels, compound drawables, child counts, pager positions or row text colours. NATIVE
 * graphics mode makes Robolectric draw into real bitmaps, which the circle progress test reads
 * pixel by pixel. The layout helper does the work of a layout pass, and the grid helper calls it
 * again after every change because list children only reflect adapter changes once laid out.
 */
package com.pelbelor.fep.aphone.widgets;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelor.fep.aphone.adapter.*;
import com.pelbelor.fep.aphone.entity.BookGradeVolumeEntity;
import com.pelbelor.fep.aphone.ui.normal.*;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The widgets and choice adapters nothing in the tree uses yet, each in a layout or list as its constructor offers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        // Views are added under this root so they sit in the activity's window, where focus and
        // touch reach them.
        activity.setContentView(root);
    }

    /**
     * Measures with EXACTLY specs of w by h, then lays out at the measured height rather than h,
     * so a view that measures itself taller keeps its full height.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, v.getMeasuredHeight());
    }

    @Test
    public void circleProgressFillsFromTheBottomWithItsAttributeColours() {
        // Colours are blue for the ring, red for progress and green for the text, which is 40dp
        // high.
        CircleProgressView view = new CircleProgressView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.roundColor, "#0000FF").addAttribute(R.attr.roundProgressColor, "#FF0000")
                .addAttribute(R.attr.roundTextColor, "#00FF00").addAttribute(R.attr.roundTextSize, "40dp").build());
        view.setProgress(0.25f);
        view.setTextVisible(true);
        layout(view, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Worked: a quarter of 100 px filled from the bottom covers y 75 to 99, so (50, 95) is
        // progress red, while (10, 50), higher up at the left, shows the ring colour.
        assertEquals(Color.RED, bitmap.getPixel(50, 95));
        assertEquals(Color.BLUE, bitmap.getPixel(10, 50));
        int green = 0;
        // Counts green pixels along row 40, which crosses the label; more than 10 means the text
        // was drawn.
        for (int x = 0; x < 100; x++) {
            green += bitmap.getPixel(x, 40) == Color.GREEN ? 1 : 0;
        }
        assertTrue("\"25%\" 40dp high reaches 10dp above the centre: " + green, green > 10);
    }

    @Test
    public void clearEditTextShowsItsIconWhileFocusedAndFilledAndClearsOnTap() {
        ClearEditText edit = new ClearEditText(activity);
        List<String> seen = new ArrayList<>();
        // Records the text after each change, and below each focus change, so their combined order
        // can be checked.
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(s.toString());
            }
        });
        edit.setOnFocusChangeListener((v, hasFocus) -> seen.add("focus " + hasFocus));
        root.addView(edit);
        layout(root, 480, 800);
        edit.setText("abc");
        // Index 2 of getCompoundDrawables is the right-hand drawable, the clear icon; text without
        // focus shows none.
        assertNull(edit.getCompoundDrawables()[2]);
        edit.requestFocus();
        // Focus with text in the field shows the icon.
        assertNotNull(edit.getCompoundDrawables()[2]);
        long t = SystemClock.uptimeMillis();
        // Two pixels inside the right padding, where the clear icon sits.
        float x = edit.getWidth() - edit.getPaddingRight() - 2;
        // A lone ACTION_UP is enough to clear the text, after which the icon is gone again.
        edit.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
        // The focus listener set from outside is still called, between the two text changes.
        assertEquals(Arrays.asList("abc", "focus true", ""), seen);
    }

    @Test
    public void fullHeightListViewShowsEveryRow() {
        FullHeightListView list = new FullHeightListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(30, "行")));
        root.addView(list);
        layout(list, 480, 200);
        // A plain ListView creates only the rows that fit, but here all 30 are children and the
        // list measures taller than the 200 px given.
        assertTrue(list.getMeasuredHeight() > 200);
        assertEquals(30, list.getChildCount());
    }

    private NoNestViewPager pager(View... pages) {
        NoNestViewPager pager = new NoNestViewPager(activity, Robolectric.buildAttributeSet().build());
        // Each page view is its own key: instantiateItem adds and returns the view, and
        // isViewFromObject compares identity.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return pages.length;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return pager;
    }

    @Test
    public void noNestViewPagerLetsTheOuterPagerTakeTheSwipe() {
        NoNestViewPager inner = pager(new View(activity), new View(activity));
        // inner is page 0 of outer, so a swipe starting on inner decides which pager moves.
        NoNestViewPager outer = pager(inner, new View(activity));
        root.addView(outer);
        layout(root, 480, 800);
        long t = SystemClock.uptimeMillis();
        // Worked: a leftward swipe from x 400 to 100 over five events 10 ms apart, all at y 400.
        float[] xs = {400, 380, 300, 200, 100};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            outer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 400, 0));
        }
        // outer moved to page 1 while inner stayed on 0, so inner did not keep the gesture.
        assertEquals(1, outer.getCurrentItem());
        assertEquals(0, inner.getCurrentItem());
    }

    private static TextView row(MyScrollGridView grid, int i) {
        // Lays the grid out again before each lookup, since its children only reflect adapter
        // changes after the next layout.
        layout(grid, 480, 800);
        return (TextView) grid.getChildAt(i).findViewById(R.id.btn_grade);
    }

    @Test
    public void chooseAdaptersPickOneRowOfTheirGrid() {
        List<Integer> picked = new ArrayList<>();
        MyScrollGridView[] grids = {new MyScrollGridView(activity), new MyScrollGridView(activity), new MyScrollGridView(activity)};
        BookTypeAdapter books = new BookTypeAdapter(activity, grids[0]);
        ExerciseTypeAdapter exercises = new ExerciseTypeAdapter(activity, grids[1]);
        GradeAdapter grades = new GradeAdapter(activity, grids[2]);
        // Each listener gets the selected position, or -1 when the choice is cleared.
        books.setOnSelectListener(picked::add);
        exercises.setOnSelectListener(picked::add);
        grades.setOnSelectListener(picked::add);
        BaseChooseAdapter<?, ?, ?>[] adapters = {books, exercises, grades};
        Gson gson = new Gson();
        // grade_id 3 with volume 1 and volume 2 gives the two grade labels in names.
        Object[][] data = {gson.fromJson("[{book_type_name:人教版},{book_type_name:外研版}]", BookGradeVolumeEntity[].class),
                gson.fromJson("[{exercise_type_name:同步练习},{exercise_type_name:单元测试}]", BookGradeVolumeEntity.ExerciseInfo[].class),
                gson.fromJson("[{grade_id:3,volume:1},{grade_id:3,volume:2}]", BookGradeVolumeEntity.GradeInfo[].class)};
        String[] names = {"人教版 外研版", "同步练习 单元测试", "三年级上册 三年级下册"};
        // The text colour of a selected row.
        int white = activity.getResources().getColor(R.color.white);
        for (int k = 0; k < 3; k++) {
            MyScrollGridView grid = grids[k];
            root.addView(grid);
            grid.setAdapter(adapters[k]);
            // Hidden first, so the later check shows that filling the adapter makes its grid
            // visible.
            grid.setVisibility(View.GONE);
            ((List<Object>) adapters[k].getDataList()).addAll(Arrays.asList(data[k]));
            adapters[k].notifyDataSetChanged();
            assertEquals(names[k], row(grid, 0).getText() + " " + row(grid, 1).getText());
            assertEquals("shown before a choice: " + k, View.VISIBLE, grid.getVisibility());
            row(grid, 1).performClick();
            // Tapping row 1 selects it, giving it white text, and reports 1; the grid stays
            // visible.
            assertTrue(row(grid, 1).getCurrentTextColor() == white && row(grid, 0).getCurrentTextColor() != white);
            assertEquals(View.VISIBLE, grid.getVisibility());
            // Tapping the selected row again clears the choice and reports -1.
            row(grid, 1).performClick();
            assertTrue(row(grid, 1).getCurrentTextColor() != white);
            adapters[k].getDataList().remove(1);
            adapters[k].notifyDataSetChanged();
            // With one row left, the grid is hidden and that row shows as selected, yet picked
            // gains no entry for it.
            assertTrue(grid.getVisibility() == View.GONE && row(grid, 0).getCurrentTextColor() == white);
        }
        // Worked: each of the three adapters adds 1 and then -1.
        assertEquals(Arrays.asList(1, -1, 1, -1, 1, -1), picked);
    }
}
