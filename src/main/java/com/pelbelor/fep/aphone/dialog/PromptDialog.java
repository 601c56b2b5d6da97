/*
 * Prompt dialog with a back link and a buy button. Back only closes it; buy opens a course
 * purchase page in CommonWebViewActivity and then closes it. The dialog is built once and sets no
 * window size or gravity itself.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * @desc 提示 对话框
 */
public class PromptDialog extends BaseDialogFragment {

    @ViewInject(R.id.btn_go_buy)
    private TextView btnGoBuy;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    private Dialog dialog;

    public static PromptDialog newInstance() {
        return new PromptDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once; later calls return the cached dialog.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_prompt);
            dialog.setCanceledOnTouchOutside(true);
            // getWindow is used without a null check here.
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            // Only click wiring runs; initComponentValue is not called from here.
            initComponentEvent();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        btnGoBuy.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                dismiss();
                break;
            case R.id.btn_go_buy:
                // Passes a fixed page address and the flag true to the activity.
                CommonWebViewActivity.start(getActivity(),
                        "https://shop.example/views/buy-course/buy-course.html", true);
                dismiss();
                break;
        }
    }

}
