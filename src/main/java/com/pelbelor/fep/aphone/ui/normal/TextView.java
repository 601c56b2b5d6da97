/*
 * Extends the platform TextView without changing anything; the three constructors pass straight
 * through, so layouts can inflate it with or without a default style attribute.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own TextView: the platform one under the app's widget package, used by the app's layouts
 * and screens by this name.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
