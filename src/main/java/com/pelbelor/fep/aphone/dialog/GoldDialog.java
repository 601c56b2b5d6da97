/*
 * Shows a one-button dialog whose text is the message passed at construction. The message lives in
 * the fragment arguments so it survives recreation, while the context is held only until show().
 * show() uses the activity's fragment manager when it has one and BaseDialogFragment's fallback
 * otherwise. The Dialog is built once in onCreateDialog, its views are injected from its decor
 * view, and the OK button dismisses it.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * Shows the gold just earned, as the caller words it ("获得N智慧币"). Made with
 * new GoldDialog(context, message) and shown with show().
 */
public class GoldDialog extends BaseDialogFragment {
    private static final String ARG_MESSAGE = "MESSAGE";

    @ViewInject(R.id.tv_gold)
    TextView goldView;
    @ViewInject(R.id.tv_ok)
    TextView okView;

    /**
     * Built on the first onCreateDialog and reused after that, so views are injected and set up
     * only once.
     */
    private Dialog dialog;
    /** The screen to show over; kept only until show(). */
    private Context context;

    /** For the fragment manager when it recreates the dialog; the message stays in the arguments. */
    public GoldDialog() {
    }

    public GoldDialog(Context context, String message) {
        this.context = context;
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        setArguments(args);
    }

    /** Shows the dialog over the screen it was made with (or over the screen in front). */
    public void show() {
        if (context instanceof FragmentActivity) {
            show((FragmentActivity) context);
        } else {
            showWithoutActivity();
        }
        // Cleared after showing, so the dialog does not keep the activity alive.
        context = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_gold);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Injection must follow setContentView, because the views come from the decor view. It
            // must also come before the two init calls, which use those views.
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        okView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
        // When the argument is absent, the text is empty.
        goldView.setText(getArguments() != null ? getArguments().getString(ARG_MESSAGE, "") : "");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        dismiss();
    }
}
