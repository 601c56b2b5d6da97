/*
 * Draws a circular progress ring: a stroked circle in roundColor, a percentage or a paused bitmap
 * in the centre, and an arc starting at twelve o'clock whose sweep is progress out of max, stroked
 * or drawn as a filled wedge depending on style. Settings come from the RoundProgressBar styleable
 * with fixed defaults. The progress, max and paused accessors are synchronized, and the progress
 * and paused setters repaint with postInvalidate; the colour and size setters take effect only at
 * the next draw.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelor.english.aphone.R;

public class RoundProgressBar extends View {
    private Paint paint;
    private int roundColor;
    private int roundProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress;
    private boolean showText;
    private int style;
    public RectF arcRect = new RectF();
    private boolean paused = false;
    /**
     * Static, so the paused icon is decoded once and shared by every instance.
     */
    private static Bitmap stopBitmap = null;
    public static final int STYLE_STROKE = 0;
    public static final int STYLE_FILL = 1;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = array.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        roundProgressColor = array.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        textColor = array.getColor(R.styleable.RoundProgressBar_roundTextColor, 0xFF00FF00);
        textSize = array.getDimension(R.styleable.RoundProgressBar_roundTextSize, 15.0F);
        roundWidth = array.getDimension(R.styleable.RoundProgressBar_roundWidth, 5.0F);
        max = array.getInteger(R.styleable.RoundProgressBar_roundMax, 100);
        showText = array.getBoolean(R.styleable.RoundProgressBar_roundTextIsDisplayable, true);
        style = array.getInt(R.styleable.RoundProgressBar_roundStyle, 0);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centre = getWidth() / 2.0F;
        // The radius is inset by half the stroke so the ring stays inside the view: width 100 and
        // stroke 10 give centre 50 and radius 45, with the stroke covering 40 to 50 from the
        // centre.
        float radius = centre - roundWidth / 2;
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);
        // The ring's stroke width is dropped to 0 while text is measured and drawn.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Truncated percentage: progress 37 of max 200 gives 18.5, shown as 18%.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%");
        // Text or the paused icon is drawn only in stroke style; a filled wedge would cover the
        // centre.
        if (showText && percent >= 0 && style == STYLE_STROKE) {
            if (paused) {
                if (stopBitmap == null) {
                    stopBitmap = BitmapFactory.decodeResource(getResources(), com.pelbelor.qlyy.aphone.R.drawable.progress_stop1);
                }
                canvas.drawBitmap(stopBitmap, getWidth() / 2 - stopBitmap.getWidth() / 2, (getHeight() - stopBitmap.getHeight()) / 2, null);
            } else {
                // The baseline is set half the text size below the centre to roughly centre the
                // digits.
                canvas.drawText(percent + "%", centre - textWidth / 2, textSize / 2 + centre, paint);
            }
        }
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);
        arcRect.left = centre - radius;
        arcRect.top = centre - radius;
        arcRect.right = centre + radius;
        arcRect.bottom = centre + radius;
        switch (style) {
            case STYLE_STROKE:
                paint.setStyle(Paint.Style.STROKE);
                // 270° is twelve o'clock and the sweep runs clockwise: 25 of 100 sweeps 90°,
                // ending at three o'clock.
                canvas.drawArc(arcRect, 270.0F, (float) (progress * 360) / max, false, paint);
                break;
            case STYLE_FILL:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // With no progress no wedge is drawn.
                if (progress != 0)
                    canvas.drawArc(arcRect, 270.0F, (float) (progress * 360) / max, true, paint);
                break;
        }
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
        this.postInvalidate();
    }

    public synchronized boolean isPaused() {
        return this.paused;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // Only negative values are rejected; setting max neither repaints nor re-clamps the
        // current progress.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped, so with max 100 a call with 150 stores 100.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return roundColor;
    }

    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
