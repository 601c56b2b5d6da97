/*
 * A ViewPager that, when deciding whether a view under a drag can scroll, treats any nested pager
 * of this class as unable to, so the outer pager handles the swipe.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 处理嵌套ViewPager, 禁止子ViewPager滑动,父Viewpager滑动
 */
public class NoNestViewPager extends ViewPager {

    public NoNestViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // canScroll is asked about the pager itself and its descendants; answering false for an
        // inner instance makes the outer one claim the horizontal drag.
        if (v != this && v instanceof NoNestViewPager)
            return false;
        return super.canScroll(v, checkV, dx, x, y);
    }
}
