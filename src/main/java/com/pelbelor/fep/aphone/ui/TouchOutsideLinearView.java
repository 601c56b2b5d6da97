/*
 * Sends every touch event to one chosen view, moved into that view's coordinates, instead of
 * passing it to the children the normal way; with no view set, the layout behaves as a plain
 * LinearLayout.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout around a pager that is narrower than it (its neighbour pages show at the sides):
 * every touch on the layout, inside or outside the pager, goes to the pager, so the side pages
 * can be swiped and tapped too.
 */
public class TouchOutsideLinearView extends LinearLayout {
    /**
     * Null until setView is called; it must be a child of this layout, because its left and top
     * are used as the offset.
     */
    private View view;

    public TouchOutsideLinearView(Context context) {
        super(context);
    }

    public TouchOutsideLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchOutsideLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The view (the pager, a child of this layout) that gets the touches. */
    public void setView(View view) {
        this.view = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (view == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Into the pager's own coordinates: a touch left of it lands on its left neighbour page.
        MotionEvent event = MotionEvent.obtain(ev);
        // With the pager's left at 40 and no scroll, a touch at x 10 becomes x -30 in the pager's
        // coordinates.
        event.offsetLocation(getScrollX() - view.getLeft(), getScrollY() - view.getTop());
        boolean handled = view.dispatchTouchEvent(event);
        // Only the copy is recycled; the original event still belongs to the caller.
        event.recycle();
        return handled;
    }
}
