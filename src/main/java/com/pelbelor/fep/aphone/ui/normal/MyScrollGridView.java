/*
 * Changes measuring so the grid reports the height of all its rows instead of a scrolling
 * viewport. It also maps an adapter position to the child view on screen, falling back to the grid
 * itself.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView for a scrolling page: it measures to the full height of all its rows, so it shows
 * every item and the page around it does the scrolling.
 */
public class MyScrollGridView extends GridView {

    public MyScrollGridView(Context context) {
        super(context);
    }

    public MyScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds; AT_MOST measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * The view showing the item at this adapter position. While the grid has not laid that item
     * out yet (no data shown so far), the grid itself stands for it, so a caller that shows or
     * hides the item together with the grid still has a view to set.
     */
    public View getChildViewAt(int position) {
        // getChildAt counts only laid-out children, so the position is shifted by the first
        // visible one: position 7 with 4 first visible is child 3. An index out of range gives
        // null and so falls back to the grid.
        View child = getChildAt(position - getFirstVisiblePosition());
        return child != null ? child : this;
    }
}
