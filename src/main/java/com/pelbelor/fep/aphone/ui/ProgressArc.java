/*
 * Draws a clockwise progress that starts at twelve o'clock around a centred drawable, as a stroked
 * arc or a filled pie sector, inside the largest square that fits the padded area. Each setter
 * only stores a value and calls invalidate, so every change shows on the next onDraw, which reads
 * progress, style, lineWidth and interval together. setProgress either jumps to the value or runs
 * a short linear ValueAnimator that writes progress and redraws on each frame. Only one animator
 * exists at a time, and detaching the view cancels it.
 */
package com.pelbelor.fep.aphone.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A round progress around a picture (the play / pause icon of a recording): the progress runs
 * clockwise from the top, either as an arc on the edge (STYLE_ARC) or as a filled sector under the
 * picture (STYLE_SECTOR). The picture sits inside the arc, the interval away from it.
 */
public class ProgressArc extends View {
    public static final int STYLE_ARC = 0;
    public static final int STYLE_SECTOR = 1;

    /**
     * Length of the progress animation, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw instead of allocating a new rectangle each frame; its bounds are set
     * again for the chosen style each time.
     */
    private final RectF arcBounds = new RectF();
    private Drawable foreground;
    /**
     * The share drawn now, kept in 0..1 by setProgress; it is also where the next animation
     * starts.
     */
    private float progress;
    private int lineWidth;
    private int interval;
    private int style = STYLE_ARC;
    private ValueAnimator animator;

    public ProgressArc(Context context) {
        this(context, null);
    }

    public ProgressArc(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default stroke width: 2 dp converted to pixels for this screen's density.
        lineWidth = dp(2);
        paint.setColor(Color.parseColor("#FF7ED321"));
    }

    /**
     * @param progress the played share, 0..1
     * @param animate true: moves there over a short time; false: jumps there
     */
    public void setProgress(float progress, boolean animate) {
        final float target = Math.max(0f, Math.min(1f, progress));
        // A running animation is cancelled first, so the newest call always wins and two animators
        // never write progress at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            this.progress = target;
            invalidate();
            return;
        }
        // Starts from the value drawn now, which may sit midway through a cancelled animation, so
        // the arc never jumps back before moving.
        animator = ValueAnimator.ofFloat(this.progress, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the interpolated value and redraws; with 100 ms and linear
                // timing, a move from 0.2 to 0.6 passes 0.4 at 50 ms.
                ProgressArc.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** The picture in the middle, a drawable resource. */
    public void setForegroundResource(int drawableRes) {
        foreground = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setLineWidthDP(int widthDp) {
        lineWidth = dp(widthDp);
        invalidate();
    }

    /** The gap between the arc and the picture, in px. */
    public void setIntervalPX(int intervalPx) {
        interval = intervalPx;
        invalidate();
    }

    /** @param color a colour value (not a resource id) */
    public void setProgressColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** STYLE_ARC or STYLE_SECTOR. */
    public void setStyle(int style) {
        this.style = style;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer invalidates a view that has left the window.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getWidth() - left - getPaddingRight();
        int height = getHeight() - top - getPaddingBottom();
        // The smaller padded side, so the circle fits; a 100x80 px area gives size 80 and half 40.
        int size = Math.min(width, height);
        // Nothing can be drawn in a zero or negative area, such as before layout or when padding
        // takes the whole view.
        if (size <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        float half = size / 2f;

        // Degrees to sweep: progress 0.25 gives 90, a quarter of the circle.
        float sweep = 360f * progress;
        if (style == STYLE_SECTOR) {
            paint.setStyle(Paint.Style.FILL);
            arcBounds.set(cx - half, cy - half, cx + half, cy + half);
            // The start angle -90 is the top, and useCenter true closes the arc into a pie slice.
            canvas.drawArc(arcBounds, -90f, sweep, true, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            // A stroke is centred on its path, so the radius is pulled in by half the width to
            // keep the line inside the square; half 40 and width 4 give a path radius of 38.
            float r = half - lineWidth / 2f;
            arcBounds.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(arcBounds, -90f, sweep, false, paint);
        }

        if (foreground != null) {
            // The picture keeps clear of the stroke plus the gap, but the sector lies under the
            // picture, so there only the gap counts; half 40, lineWidth 4 and interval 6 give
            // inner 30, a 60 px square.
            int inset = (style == STYLE_SECTOR ? 0 : lineWidth) + interval;
            // Clamped at 0, so a large inset gives empty bounds rather than inverted ones.
            int inner = Math.max(0, (int) (half - inset));
            foreground.setBounds((int) (cx - inner), (int) (cy - inner), (int) (cx + inner), (int) (cy + inner));
            foreground.draw(canvas);
        }
    }

    /**
     * Converts dp to whole pixels and drops the fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
