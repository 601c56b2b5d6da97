/*
 * Makes a ListView measure tall enough for all its rows, so it never scrolls on its own and can
 * sit inside a scrolling parent.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FullHeightListView extends ListView {

    public FullHeightListView(Context context) {
        super(context);
    }

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 设置不滚动
         */
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        // AT_MOST with a huge bound lets ListView add up every row's height; shifting by 2 keeps
        // the size within the bits MeasureSpec leaves for size beside its two mode bits.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
