/*
 * Reserves a fixed-height gap under every item except the last adapter position and paints it in
 * one colour across the padded width. getItemOffsets makes the gap, and onDraw fills the same
 * space under each attached child. Both use isLast, so the space and the paint always match.
 */
package com.pelbelor.fep.aphone.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * A solid coloured gap between the rows of a vertical RecyclerView (none after the last row).
 */
public class ColorDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Divider height in whole pixels, converted once from dp.
     */
    private final int height;

    /**
     * @param colorRes the colour resource of the divider
     * @param heightDp its height in dp
     */
    public ColorDividerDecoration(Context context, int colorRes, int heightDp) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space only at the bottom; the last item gets none.
        outRect.set(0, 0, 0, isLast(view, parent, state) ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Includes the child's bottom margin and translation, so the divider moves along with
            // animated items.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    private boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A child with no adapter position, such as one being removed, counts as last and gets no
        // divider.
        return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
    }
}
