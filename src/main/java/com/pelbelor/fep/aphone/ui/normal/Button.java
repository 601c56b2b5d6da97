/*
 * Extends the platform Button without changing anything; the three constructors pass straight
 * through, so layouts can inflate it with or without a default style attribute.
 */
package com.pelbelor.fep.aphone.ui.normal;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's own Button: the platform one under the app's widget package, used by the app's layouts
 * and screens by this name.
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
