/*
 * Draws a drawable in the centre at a fixed share of the view and, while enabled with a volume
 * above 0, a filled circle behind it. The circle's radius grows linearly with the volume, from the
 * picture's edge to the view's edge. Each setter stores a value and calls invalidate, and onDraw
 * combines picture, volume and enabled state every time. Disabling the view also sets the volume
 * to zero.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * The record button: its picture (normal or pressed, set by the recorder) in the middle, and
 * while recording a ring around it that grows with the voice volume. A disabled button is drawn
 * faded.
 */
public class RecorderVisulizerView extends View {
    /** The share of the view's size the picture takes; the ring uses the rest. */
    private static final float PICTURE_SHARE = 0.7f;
    /**
     * Alpha of a disabled picture, out of 255.
     */
    private static final int DISABLED_ALPHA = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable picture;
    /**
     * In 0..100, kept there by setVolume.
     */
    private int volume;

    public RecorderVisulizerView(Context context) {
        this(context, null);
    }

    public RecorderVisulizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecorderVisulizerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setColor(Color.parseColor("#557ED321"));
    }

    /** The picture of the button, a drawable resource. */
    public void setBackgroudnResource(int drawableRes) {
        // Mutated, so fading this button does not fade the same picture elsewhere.
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        picture = drawable == null ? null : drawable.mutate();
        invalidate();
    }

    /** The voice volume while recording, 0..100; 0 takes the ring away. */
    public void setVolume(int volume) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        this.volume = Math.max(0, Math.min(100, volume));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Half the smaller padded side; a 100x120 px area gives 50, and then the picture's half is
        // 35.
        float half = Math.min(width, height) / 2f;
        float pictureHalf = half * PICTURE_SHARE;
        int alpha = isEnabled() ? 255 : DISABLED_ALPHA;

        if (volume > 0 && isEnabled()) {
            // Linear from the picture's edge to the view's edge: half 50, pictureHalf 35 and
            // volume 40 give 35 + 15 * 0.4 = 41.
            float radius = pictureHalf + (half - pictureHalf) * volume / 100f;
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
        if (picture != null) {
            picture.setBounds((int) (cx - pictureHalf), (int) (cy - pictureHalf),
                    (int) (cx + pictureHalf), (int) (cy + pictureHalf));
            // The alpha is set on every draw, so enabling the view again restores full opacity.
            picture.setAlpha(alpha);
            picture.draw(canvas);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Clears the volume so the ring does not come back at an old level when the view is
            // enabled again.
            volume = 0;
        }
        invalidate();
    }
}
