/*
 * Adds nothing to ScrollViewPager; the two constructors forward to it, so the pager can be made in
 * code or inflated from a layout.
 */
package com.pelbelor.fep.aphone.ui.question;

import android.content.Context;
import android.util.AttributeSet;

import com.pelbelor.fep.aphone.ui.ScrollViewPager;

/**
 * The pager of a question screen, one question a page. Swiping can be switched off, so that only
 * the screen turns the pages (setCurrentItem still works).
 */
public class QViewPager extends ScrollViewPager {
    public QViewPager(Context context) {
        super(context);
    }

    public QViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
