/*
 * Scales the image view down to 95% while it is pressed and back to full size on release,
 * animating the change over 100 ms with the view's property animator; only a clickable view does
 * this.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image for the tappable pictures (ads, catalog covers, lecture pages): it shrinks a
 * little while pressed and springs back when let go.
 */
public class ScaleDraweeView extends SimpleDraweeView {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long SCALE_DURATION = 100;

    public ScaleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public ScaleDraweeView(Context context) {
        super(context);
    }

    public ScaleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Read before super changes the state, so the animation starts only on a real change and
        // not on repeated calls with the same state.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && isClickable()) {
            float scale = pressed ? PRESSED_SCALE : 1f;
            // A new animate() call replaces a running scale animation, so a quick press and
            // release still ends at full size.
            animate().scaleX(scale).scaleY(scale).setDuration(SCALE_DURATION).start();
        }
    }
}
