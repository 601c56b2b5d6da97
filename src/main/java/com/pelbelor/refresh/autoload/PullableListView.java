/*
 * Builds a footer row in code, a progress bar plus text, and adds it below the adapter rows. An
 * internal scroll listener calls load when the last visible position reaches the end. load
 * switches to LOADING and calls the listener, and loadFinish moves the state to INIT or FAILED.
 * showState is the one place the footer's look is derived from canLoad and state, and canLoad
 * false overrides every state. Only INIT loads on scroll, so after a failed load the list waits
 * for a footer click.
 */
package com.pelbelor.refresh.autoload;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView that loads more rows by itself: when its last row comes into view (and it has rows),
 * its footer shows "正在加载..." and the load listener is called; loadFinish ends that. After a
 * failed load the footer offers a retry; setCanLoad(false) stops loading ("没有更多了") until it
 * is set back to true.
 */
public class PullableListView extends ListView {

    public interface OnLoadListener {
        void onLoad(PullableListView pullableListView);
    }

    /** loadFinish results. */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    private static final int STATE_INIT = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_FAILED = 2;

    private final LinearLayout footerView;
    private final ProgressBar footerProgress;
    private final TextView footerText;
    private OnLoadListener onLoadListener;
    private boolean canLoad = true;
    /**
     * Loading starts only from INIT on scroll, and from INIT or FAILED on a footer click.
     */
    private int state = STATE_INIT;

    public PullableListView(Context context) {
        this(context, null);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        // dp converts by display density, so 14 dp is 28 px at a density of 2.0.
        int padding = dp(14);
        footerView.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context);
        footerView.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footerText = new TextView(context);
        footerText.setTextColor(Color.parseColor("#FF999999"));
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(8);
        footerView.addView(footerText, textParams);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click during a load is ignored, so the listener is not called twice for one
                // page.
                if (state != STATE_LOADING) {
                    load();
                }
            }
        });
        // Added as non-selectable with no data object, yet it still counts in getCount and in the
        // scroll listener's totals.
        addFooterView(footerView, null, false);
        showState();

        // super is used because this class does not override setOnScrollListener. A later
        // setOnScrollListener call on this view replaces this listener and stops automatic
        // loading.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The totals include the footer. With 20 rows plus the footer, totalItemCount is
                // 21, and firstVisibleItem 12 with 9 visible reaches 21, the footer being in view.
                // visibleItemCount 0 skips calls made before any row is laid out.
                if (state == STATE_INIT && visibleItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load();
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    /** The footer under the rows (it shows the loading state). */
    public View getFooterView() {
        return footerView;
    }

    /** false: no more loading until set back to true. */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
        showState();
    }

    /** Ends a load: SUCCEED (0) or FAIL (1). */
    public void loadFinish(int result) {
        // Any value other than SUCCEED counts as a failure. After a success the state is INIT, and
        // the next scroll event with the footer in view loads again.
        state = result == SUCCEED ? STATE_INIT : STATE_FAILED;
        showState();
    }

    private void load() {
        // With only the footer and any headers in the list, dataCount is 0, so an empty list never
        // asks for a next page.
        if (!canLoad || onLoadListener == null || dataCount() <= 0) {
            return;
        }
        state = STATE_LOADING;
        showState();
        onLoadListener.onLoad(this);
    }

    /** The rows of the adapter, headers and footer not counted. */
    private int dataCount() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    private void showState() {
        // A disabled list shows the end text whatever its state. Setting canLoad back to true
        // shows the state as it stood.
        if (!canLoad) {
            footerProgress.setVisibility(GONE);
            footerText.setText("没有更多了");
            return;
        }
        switch (state) {
            case STATE_LOADING:
                footerProgress.setVisibility(VISIBLE);
                footerText.setText("正在加载...");
                break;
            case STATE_FAILED:
                footerProgress.setVisibility(GONE);
                footerText.setText("加载失败，点击重试");
                break;
            default:
                footerProgress.setVisibility(GONE);
                footerText.setText("上拉加载更多");
                break;
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
