/*
 * A SeekBar that ignores all touch input, so its position changes only through code such as
 * setProgress and setMaxProgress.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * How complete the user's profile is, as a bar: it only shows the progress it is given, the user
 * cannot drag it.
 */
public class UserInfoSeekBar extends SeekBar {

    public UserInfoSeekBar(Context context) {
        super(context);
    }

    public UserInfoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The progress of a complete profile. */
    public void setMaxProgress(int max) {
        setMax(max);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false without calling super, so the thumb never moves and the touch goes back to
        // the parent.
        return false;
    }
}
