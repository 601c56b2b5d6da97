/*
 * Both touch entry points return false while the flag is off, so the pager then neither takes
 * touches from its children nor consumes its own, and touches still reach the children.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes the page.
 */
public class ScrollViewPager extends ViewPager {
    private boolean canScroll = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the user can no longer swipe between pages. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the flag is off, super never sees the event, so no drag state builds up.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false lets an unhandled touch go back to the parent.
        return canScroll && super.onTouchEvent(ev);
    }
}
