/*
 * Draws a round gauge that fills from the bottom like a liquid level: a full disc in roundColor,
 * then a chord-closed segment in roundProgressColor whose height follows progress from 0 to 1, and
 * optionally the truncated percentage in the middle. Colours and text size come from the
 * RoundProgressBar styleable when attributes are given; the setters store the value and
 * postInvalidate.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.pelbelor.english.aphone.R;

import zhl.common.utils.DensityHelper;

public class CircleProgressView extends View {

    private Paint paint;
    /**
     * Built from the size at the first draw and kept, so a later size change does not resize it.
     */
    public RectF arcRect = null;
    private int roundProgressColor = 0;//圆环的颜色
    private int roundColor = 0;

    private float progress = 0;//进度
    private int textColor = 0;//百分比文字颜色

    /**
     * Field initialisers run before the constructor body, so this 15dp default stands when there
     * are no attributes and is replaced by the attribute otherwise.
     */
    private int textSize = DensityHelper.dpToPx(getContext(), 15.0F);              //百分比文字大小
    private boolean textVisible = false;

    public CircleProgressView(Context context) {
        this(context,null);
        initAttrs(null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttrs(attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        paint = new Paint();

        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
            roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.WHITE);
            roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLACK);
            textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundTextColor, Color.WHITE);
            textSize = mTypedArray.getDimensionPixelSize(R.styleable.RoundProgressBar_roundTextSize, DensityHelper.dpToPx(getContext(), 15.0F));
            mTypedArray.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        // Centre and radius come from the width alone, so the disc fits only in a square view.
        float center = width / 2;

        paint.setColor(roundColor);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // At exactly 1 the segment covers the whole disc, so the background disc is skipped.
        if (progress != 1) {
            canvas.drawCircle(center, center, center, paint);
        }

        paint.setColor(roundProgressColor);

        if (arcRect == null){
            arcRect = new RectF(0f,0f,getWidth(),getHeight());
        }

        // Start angle is -270 + 180p and sweep is -360p. For p = 0.25, angleOri is 45, start -225
        // (135°, lower left) and sweep -90, running back through 90° (bottom) to 45°. With
        // useCenter false and the default fill style, the filled shape is the segment below a
        // horizontal chord; p = 0.5 fills the lower half and p = 1 the whole circle.
        float angleOri = 90 - 180 * progress;

        canvas.drawArc(arcRect, -180 - angleOri, -180 + 2 * angleOri, false, paint);

        if(textVisible) {
            // Truncates: 0.456 shows 45%.
            int value = (int) (progress * 100);
            paint.setTextSize(textSize);

            paint.setTypeface(Typeface.DEFAULT_BOLD);
            float textWidth = paint.measureText(String.valueOf(value) + "%");
            paint.setColor(textColor);

            float x = (getWidth() - textWidth) / 2;
            // y is the text baseline; adding a third of the text size roughly centres the digits
            // vertically.
            float y = getHeight() / 2 + textSize / 3;
            canvas.drawText(value + "%", x, y, paint); //画出进度百分比
        }
    }


    public int getRoundColor() {
        return roundColor;
    }

    public void setRoundColor(int color) {
        this.roundColor = color;
        postInvalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public int getRoundProgressColor() {
        return roundProgressColor;
    }

    public void setRoundProgressColor(int color) {
        this.roundProgressColor = color;
        postInvalidate();
    }

    public void setTextVisible(boolean textVisible) {
        this.textVisible = textVisible;
        postInvalidate();
    }
}
