/*
 * Changes the drawing order of the children so the child whose centre is nearest the visible
 * centre is drawn last, on top, while the others keep their order.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the home screens' ad carousels. Its pages may be scaled by a page transformer
 * (ScalePageTransformer), so the page in the middle is drawn last, over its shrunken neighbours.
 */
public class ScaleViewPager extends ViewPager {

    public ScaleViewPager(Context context) {
        super(context);
        // Without this flag getChildDrawingOrder is never called.
        setChildrenDrawingOrderEnabled(true);
    }

    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The child nearest the middle of the visible area goes last; the others keep their order.
        int center = getScrollX() + getWidth() / 2;
        int middle = 0;
        int best = Integer.MAX_VALUE;
        for (int index = 0; index < childCount; index++) {
            android.view.View child = getChildAt(index);
            // The child's centre, in the same scrolled coordinates as center; on a tie the earlier
            // child stays chosen.
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < best) {
                best = distance;
                middle = index;
            }
        }
        if (i == childCount - 1) {
            return middle;
        }
        // The others shift down past the middle one: with 3 children and middle 1, the draw order
        // is 0, 2, 1.
        return i < middle ? i : i + 1;
    }
}
