/*
 * Wraps ViewPager with two flags. pagingEnabled gates both touch methods: when it is false the
 * pager neither intercepts nor handles touches, so they stay with its children. pagingScroll
 * becomes the smooth-scroll argument of every one-argument setCurrentItem call.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off (pages then change only through setCurrentItem),
 * and whose page changes can be made without the scroll animation. It also drops the
 * "pointerIndex out of range" error that multi-touch pages (zoomable images) can raise in the
 * pager's touch interception.
 */
public class HackyViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private boolean pagingScroll = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false: the user can no longer swipe between pages. */
    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /** false: setCurrentItem(int) jumps to the page instead of scrolling to it. */
    public void setPagingScroll(boolean scroll) {
        pagingScroll = scroll;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload reads pagingScroll; a caller of setCurrentItem(int, boolean) passes
        // its own flag.
        super.setCurrentItem(item, pagingScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pagingEnabled) {
            return false;
        }
        try {
            // The same guard for the pager's own touch handling: the event is then reported as not
            // consumed.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
