/*
 * Lays out its two children at one shared offset, pullDownY: the head sits just above it and the
 * content starts at it. dispatchTouchEvent takes downward drags before the children see them and
 * changes pullDownY, and updatePullState derives the state from the offset. release and
 * refreshFinish then animate the offset through moveTo. The state is INIT or RELEASE_TO_REFRESH
 * while pulling, REFRESHING after a release past the head height, DONE after refreshFinish, and
 * INIT again once the slide to 0 ends. A main-thread handler delays that last slide so the result
 * text stays readable.
 */
package com.pelbelor.refresh.autoload;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * Pull to refresh around a scrolling view. Its first child is the head view (shown above the
 * content as it is pulled down), its second the content (a PullableListView). Pulling the content
 * down while it is at its top reveals the head; letting go once the whole head shows starts a
 * refresh (the head stays, the refresh listener is called) until refreshFinish; letting go earlier
 * hides it again. The first TextView in the head says what a release will do.
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    /** refreshFinish results. */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * While the state is REFRESHING or DONE, touch input is never used for pulling.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_DONE = 3;

    /** A pull moves the content by this share of the finger's way. */
    private static final float PULL_RESISTANCE = 0.5f;
    /**
     * Durations in milliseconds: one slide in moveTo, and the pause that keeps the result text
     * shown before the closing slide.
     */
    private static final long MOVE_DURATION = 200;
    private static final long RESULT_SHOW_TIME = 600;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRefreshListener onRefreshListener;
    private boolean refreshEnabled = true;
    private int state = STATE_INIT;
    private final int touchSlop;
    /**
     * Offset of head and content in pixels. 0 hides the head and headHeight shows all of it. Touch
     * moves clamp it at 0, so it is never negative.
     */
    private float pullDownY;
    /**
     * downY is where the gesture, or its restart after a push back to 0, began, and is used only
     * for the slop test. lastY is the previous move's y and gives the per-event delta.
     */
    private float downY;
    private float lastY;
    /**
     * True while this layout owns the current gesture; the children then get no events until a new
     * down or a push back to 0.
     */
    private boolean pulling;
    /**
     * The running slide, or null. A new drag cancels it so that finger and animation don't both
     * move pullDownY.
     */
    private ValueAnimator animator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Minimum travel in pixels before a downward move counts as a pull, so taps and small
        // jitters still reach the content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    /** false: pulling no longer refreshes (the head stays hidden). */
    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /** Ends a refresh: SUCCEED (0) or FAIL (1). The head shows the result a moment, then hides. */
    public void refreshFinish(int result) {
        // Acts while refreshing, or while the head is still out for any reason. With the offset at
        // 0 and no refresh under way there is nothing to close, so the call is ignored.
        if (state != STATE_REFRESHING && pullDownY <= 0) {
            return;
        }
        state = STATE_DONE;
        setHeadText(result == SUCCEED ? "刷新成功" : "刷新失败");
        // Drops a close still pending from an earlier call, so only the latest result schedules
        // the slide to 0.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveTo(0);
            }
        }, RESULT_SHOW_TIME);
    }

    private View headView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View contentView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int headHeight() {
        View head = headView();
        return head == null ? 0 : head.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given sizes as they are, whatever their mode, so the parent should give this
        // layout definite dimensions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View head = headView();
        if (head != null) {
            // The head keeps its natural height (measured UNSPECIFIED), and that height is the
            // pull distance needed to arm a refresh. The content fills the whole layout.
            head.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        View content = contentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: with a 150 px head and pullDownY 60, the head spans -90 to 60 and the content
        // starts at 60. At 0 the head lies wholly above the top edge.
        int offset = (int) pullDownY;
        View head = headView();
        if (head != null) {
            head.layout(0, offset - head.getMeasuredHeight(), head.getMeasuredWidth(), offset);
        }
        View content = contentView();
        if (content != null) {
            content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                // The finger's travel is halved, so a 40 px move shifts the content 20 px. lastY
                // is updated on every move, including moves passed to the children, so the next
                // delta starts from here.
                float dy = (ev.getY() - lastY) * PULL_RESISTANCE;
                lastY = ev.getY();
                // A pull can start only when the content cannot scroll further up, refreshing is
                // enabled, and no refresh or result display is under way.
                boolean canPull = refreshEnabled && state != STATE_REFRESHING && state != STATE_DONE
                        && contentAtTop();
                // A pull starts only once the finger has gone down further than a tap's jitter.
                boolean pull = pulling || pullDownY > 0 || (dy > 0 && ev.getY() - downY > touchSlop);
                if (canPull && pull) {
                    if (animator != null) {
                        // The finger wins over a running slide, and the offset continues from
                        // wherever the animation stopped.
                        animator.cancel();
                        animator = null;
                    }
                    if (!pulling) {
                        pulling = true;
                        // The content no longer gets this gesture (no click, no scroll).
                        cancelChildren(ev);
                    }
                    // Clamped at 0, so pushing back up past the top never gives a negative offset.
                    pullDownY = Math.max(0, pullDownY + dy);
                    updatePullState();
                    // onLayout reads pullDownY, so each change needs a new layout pass to move the
                    // children.
                    requestLayout();
                    if (pullDownY == 0) {
                        // Pushed back to the top: the content takes over the rest of the gesture.
                        pulling = false;
                        downY = ev.getY();
                        // The children were cancelled when the pull began. A synthetic down
                        // restarts their gesture from this point, and downY is reset to match, so
                        // a new pull needs the slop again.
                        MotionEvent down = MotionEvent.obtain(ev);
                        down.setAction(MotionEvent.ACTION_DOWN);
                        super.dispatchTouchEvent(down);
                        down.recycle();
                    }
                    // Consumed: while pulling, the children never see the move.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Consumes the up or cancel, so the already cancelled children get no click
                    // from it.
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean contentAtTop() {
        View content = contentView();
        // canScrollVertically(-1) is false when the content is at its top, including content too
        // short to scroll.
        return content != null && !content.canScrollVertically(-1);
    }

    private void cancelChildren(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // Dispatching through super skips this class's own handling, so the cancel reaches the
        // children without touching the pull state.
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void updatePullState() {
        // A refresh is armed only with a measured head. With no head, or a head of height 0, the
        // state always stays INIT.
        if (pullDownY >= headHeight() && headHeight() > 0) {
            state = STATE_RELEASE_TO_REFRESH;
            setHeadText("释放立即刷新");
        } else {
            state = STATE_INIT;
            setHeadText("下拉刷新");
        }
    }

    private void release() {
        if (state == STATE_RELEASE_TO_REFRESH) {
            state = STATE_REFRESHING;
            setHeadText("正在刷新...");
            // Slides to exactly the head height, even if the finger was released further down, so
            // the whole head stays in view during the refresh. The listener is called right away,
            // not after the slide.
            moveTo(headHeight());
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            moveTo(0);
        }
    }

    /** Slides the content to this offset; back at 0 the layout is ready for the next pull. */
    private void moveTo(final float target) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so an interrupted slide continues smoothly from where it
        // stopped.
        animator = ValueAnimator.ofFloat(pullDownY, target);
        animator.setDuration(MOVE_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                pullDownY = (Float) animation.getAnimatedValue();
                requestLayout();
                // The last update arrives with fraction 1, and only then is the slide treated as
                // finished. Reaching 0 returns the state to INIT, which ends both an abandoned
                // pull and a shown result.
                if (animation.getAnimatedFraction() >= 1f) {
                    animator = null;
                    if (target == 0) {
                        state = STATE_INIT;
                        setHeadText("下拉刷新");
                    }
                }
            }
        });
        animator.start();
    }

    private void setHeadText(String text) {
        // Searches the head on every call. If the head has no TextView, the text change is
        // skipped.
        TextView textView = findTextView(headView());
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Depth-first in child order, so the first TextView found in the tree is the one updated.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        // A slide under way jumps to its end, and a finished refresh closes at once, so the
        // layout is ready for the next pull when it is shown again.
        if (animator != null) {
            // end() jumps to the target and fires the final update, which already sets animator to
            // null and may reset the state itself.
            animator.end();
            animator = null;
        }
        if (state == STATE_DONE) {
            pullDownY = 0;
            state = STATE_INIT;
            setHeadText("下拉刷新");
            requestLayout();
        }
    }
}
