/*
 * A dialog built from the ui_confirm_dialog layout, with a message view and two buttons that stay
 * hidden until their setter runs. Callers set the message and then one or both buttons before
 * showing it. Calling a setter again replaces that button's text and listener.
 */
package com.pelbelor.fep.aphone.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.qlyy.aphone.R;

/**
 * A message with one or two buttons (positive on the right, negative on the left). A button shows
 * only once it is set; its listener decides whether the dialog closes.
 */
public class ConfirmDialog extends Dialog {
    private final TextView messageView;
    private final TextView positiveButton;
    private final TextView negativeButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.ui_confirm_dialog);
        setContentView(R.layout.ui_confirm_dialog);
        messageView = (TextView) findViewById(R.id.tv_confirm_message);
        positiveButton = (TextView) findViewById(R.id.btn_confirm_positive);
        negativeButton = (TextView) findViewById(R.id.btn_confirm_negative);
        // Both buttons start hidden, so a dialog with no setter called shows only the message.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // The dialog adds no dismiss of its own, so a listener that should close the dialog must
        // call dismiss itself.
        positiveButton.setOnClickListener(listener);
        positiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
    }
}
