/*
 * Builds in code a centred vertical column of spinner, text and a bordered retry button over the
 * screen's content. One private show method switches between the states, setting which parts are
 * visible and whether a tap reloads. showResult and showFailure choose a state from a list: a null
 * or empty list leads to an empty message or an error, and a non-empty list hides the view. The
 * retry button, and the whole view outside loading, both call reload, which forwards to the
 * listener when one is set.
 */
package com.pelbelor.fep.aphone.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * Covers a screen's content while its request runs: a spinner with a text while loading; after a
 * failure the message with a "点击重试" button; an empty result or a plain message as a text. In
 * every state but loading a tap anywhere on it calls the reload listener (which shows loading
 * again and resends the request). It starts hidden; hideLoading hides it again.
 */
public class RequestLoadingView extends FrameLayout {

    public interface OnReloadListener {
        void onReload();
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private final TextView retryButton;
    /**
     * May be null; then taps do nothing.
     */
    private OnReloadListener reloadListener;

    public RequestLoadingView(Context context) {
        this(context, null);
    }

    public RequestLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RequestLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // The column wraps its content and sits centred in the frame.
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        // The spinner is fixed at 36 dp square.
        box.addView(progressBar, new LinearLayout.LayoutParams(dp(36), dp(36)));

        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FF999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        // Space between the text and an icon that showEmpty places above it.
        textView.setCompoundDrawablePadding(dp(10));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = dp(12);
        textParams.leftMargin = dp(24);
        textParams.rightMargin = dp(24);
        box.addView(textView, textParams);

        retryButton = new TextView(context);
        retryButton.setText("点击重试");
        retryButton.setTextColor(Color.parseColor("#FFFF8706"));
        retryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        retryButton.setGravity(Gravity.CENTER);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dp(16));
        border.setStroke(dp(1), Color.parseColor("#FFFF8706"));
        retryButton.setBackground(border);
        retryButton.setPadding(dp(20), dp(6), dp(20), dp(6));
        // Tapping the button reloads, just as tapping the view around it does.
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = dp(16);
        box.addView(retryButton, retryParams);

        // The view lies over the content, so it takes the touches while it shows. It starts
        // hidden: a screen that already shows its data need not call anything.
        setClickable(true);
        progressBar.setVisibility(GONE);
        retryButton.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setOnReloadListener(OnReloadListener listener) {
        reloadListener = listener;
    }

    public void showLoading(String text) {
        show(text, null, true, false);
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    /** A failure: the message and the retry button. */
    public void showError(String message) {
        show(message, null, false, true);
    }

    /** A plain message (a tap reloads). */
    public void showMessage(String message) {
        show(message, null, false, false);
    }

    /** Nothing to show: the text, under the icon if one is given. */
    public void showEmpty(Drawable icon, String text) {
        show(text, icon, false, false);
    }

    /** After a successful load: the empty text when the list is null or empty, otherwise hidden. */
    public void showResult(List<?> result, String emptyText) {
        // A null list counts as empty.
        if (result == null || result.isEmpty()) {
            showEmpty(null, emptyText);
        } else {
            hideLoading();
        }
    }

    /**
     * After a failed load: the error when nothing is shown yet (the list is null or empty),
     * otherwise hidden so the data already shown stays.
     */
    public void showFailure(List<?> shown, String message) {
        // Data already on screen stays visible after a failed refresh, because the view hides
        // instead of covering it with the error.
        if (shown == null || shown.isEmpty()) {
            showError(message);
        } else {
            hideLoading();
        }
    }

    private void show(String text, Drawable icon, boolean loading, boolean retry) {
        // Made visible first, so every show call undoes an earlier hideLoading.
        setVisibility(VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        if (icon != null) {
            // setCompoundDrawables needs bounds, so the icon gets its own intrinsic size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        // Passing a null icon clears one left by an earlier showEmpty.
        textView.setCompoundDrawables(null, icon, null, null);
        textView.setText(text);
        // A null or empty text hides the text view, so showLoading(null) shows only the spinner.
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        retryButton.setVisibility(retry ? VISIBLE : GONE);
        if (loading) {
            // While loading a tap does nothing, but the view stays clickable, so touches still do
            // not reach the content below.
            setOnClickListener(null);
            setClickable(true);
        } else {
            // A new listener is set on each call, and setting it also makes the view clickable.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    private void reload() {
        if (reloadListener != null) {
            reloadListener.onReload();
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
