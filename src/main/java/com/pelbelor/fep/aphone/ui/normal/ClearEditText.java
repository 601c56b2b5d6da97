/*
 * An EditText that shows a clear icon at its right end while it is focused and not empty, and
 * empties itself when a touch ends over that icon. It registers itself as its own text watcher and
 * focus listener and forwards each event to at most one caller watcher and one caller focus
 * listener kept in fields, so a later caller registration replaces an earlier one.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zhl.common.utils.DensityHelper;
import com.pelbelor.qlyy.aphone.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private TextWatcher textWatcher;
    private OnFocusChangeListener focusListener;
    private Drawable clearIcon;

    public ClearEditText(Context context) {
        super(context);
        initView();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        clearIcon = getResources().getDrawable(R.drawable.edite_text_clear_icon);
        // setCompoundDrawables uses these bounds, so the icon is sized to its minimum dimensions
        // once here.
        clearIcon.setBounds(0, 0, clearIcon.getMinimumWidth(), clearIcon.getMinimumHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // The view itself listens once (initView passes this); a caller's watcher is kept and
        // told by it, so registering this again would tell the caller every change twice.
        if (watcher == this) {
            super.addTextChangedListener(this);
        }
        if (null != watcher && watcher != this) {
            textWatcher = watcher;
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        // The view always stays its own focus listener whatever is passed; the caller's listener
        // is stored and called after the icon is updated.
        super.setOnFocusChangeListener(this);
        if (null != listener && listener != this) {
            focusListener = listener;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon tracks empty versus non-empty on every edit.
        setClearIconVisible(s.length() > 0);
        if (null != textWatcher) {
            textWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (null != textWatcher) {
            textWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (null != textWatcher) {
            textWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (null != focusListener) {
            focusListener.onFocusChange(v, hasFocus);
        }
    }

    /**
     * While unfocused this clears every compound drawable regardless of the flag, so any other
     * compound drawable set on this view is removed too.
     */
    protected void setClearIconVisible(boolean visible) {
        if (this.isFocused()) {
            Drawable right = visible ? clearIcon : null;
            setCompoundDrawables(null, null, right, null);
            setCompoundDrawablePadding(DensityHelper.dpToPx(getContext(), 5.0F));
        } else {
            setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable; the hit test runs only while the icon is shown.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit band is the icon's width just left of the right padding; vertical
                // position is not checked. Width 300, padding 10 and icon 40 give a band from x
                // 250 to 290.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth())) && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }
        // The event still reaches EditText so cursor and focus handling go on after a clear.
        return super.onTouchEvent(event);
    }
}
