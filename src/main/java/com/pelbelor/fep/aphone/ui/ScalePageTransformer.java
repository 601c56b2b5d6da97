/*
 * Scales each page linearly with its distance from the current position, capped at one page away.
 */
package com.pelbelor.fep.aphone.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks the pages beside the current one: full size in the middle, MIN_SCALE one page away,
 * in between while a page slides.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        // Position 0 gives 1, 0.5 gives 0.925, and 1 or beyond gives 0.85.
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
