/*
 * Two-button dialog at 80% of the screen width, shaped like PermissionDialog, but the caller also
 * supplies the continue button's label. newInstance stores the message and label under "title" and
 * "right_msg", onCreate reads them back, and initComponentEvent writes both into the views. Taps
 * on back or continue report BUTTON_BACK or BUTTON_CONTINUE to the listener and dismiss, but only
 * when a listener is set.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class QlCommonDialog extends BaseDialogFragment {

    /**
     * Ids passed to QlCommonDialogListener.onResult from onClick.
     */
    public static final int BUTTON_BACK = 0;
    public static final int BUTTON_CONTINUE = 1;

    @ViewInject(R.id.tv_Continue)
    TextView tvContinue;

    @ViewInject(R.id.tv_back)
    TextView tvBack;

    @ViewInject(R.id.tv_content)
    TextView tvContent;

    private Dialog dialog;
    /**
     * Held only in this field, not in the arguments bundle.
     */
    private QlCommonDialogListener listener;
    private String title;
    private String rightMsg;

    public static QlCommonDialog newInstance(String title,String rightMsg) {
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("right_msg",rightMsg);
        QlCommonDialog fragment = new QlCommonDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public QlCommonDialog setListener(QlCommonDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public interface QlCommonDialogListener {
        void onResult(int buttonId);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // Each value is null if newInstance was given null for it.
        rightMsg = getArguments().getString("right_msg");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ql_common, null);
            dialog.setContentView(contentView);
            Window window = this.dialog.getWindow();
            int windowWidth = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // 80% of the screen width
            params.width = (int) (windowWidth * 0.8);
            window.setAttributes(params);
            ViewUtils.inject(this, window.getDecorView());
            initComponentEvent();
            initComponentValue();
        }
        return dialog;

    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        tvContinue.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvContent.setText(title);
        // Replaces the continue button's text with the caller's label.
        tvContinue.setText(rightMsg);

    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first on every click.
        super.onClick(v);
        if (listener != null) {
            if(v.getId()== R.id.tv_back){
                listener.onResult(BUTTON_BACK);
            }else if(v.getId()==R.id.tv_Continue){
                listener.onResult(BUTTON_CONTINUE);
            }
            // Closes only inside the listener check, so without a listener the dialog stays open.
            dismiss();
        }
    }
}
