/*
 * Builds a generic prompt dialog with a title, a message and up to two text buttons, configured
 * through the nested CommonSystemDialogBuilder. The builder collects values, and create() makes a
 * fresh fragment that holds a reference to the builder. Later, onCreateDialog inflates the layout,
 * binds the views and copies the builder's texts, visibility flags and listeners onto them.
 * Because the default listeners dismiss the fragment that create() stored, the builder must go
 * through create() before a default button is clicked.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * 通用的系统dialog
 */
public class CommonSystemDialog extends BaseDialogFragment {
    @ViewInject(R.id.tv_Continue) TextView confirmView;
    @ViewInject(com.daasuu.ei.R.id.title) TextView titleView;
    @ViewInject(R.id.tv_back) TextView cancelView;
    @ViewInject(R.id.tv_content) TextView contentView;

    private Dialog dialog;
    /**
     * Set by create() and read by initComponentValue and initComponentEvent, so it has to be
     * non-null before the dialog window is built.
     */
    private CommonSystemDialogBuilder builder;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_permission);

            // 处理宽度
            Window window = dialog.getWindow();
            // The width is 80% of the screen width in pixels; on a 1080-pixel-wide screen, 1080 *
            // 0.8 = 864.0, which the cast makes 864.
            int width = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (width * 0.8);
            window.setAttributes(params);

            // Views are bound before the two init calls, because both of them use the injected
            // fields.
            ViewUtils.inject(this, window.getDecorView());

            // Values go on before listeners here; the two steps touch separate view properties, so
            // their order does not change the result.
            initComponentValue();
            initComponentEvent();
        }
        return dialog;
    }

    @Override
    public void initComponentValue() {
        titleView.setText(builder.title);
        contentView.setText(builder.content);

        confirmView.setText(builder.positiveText);
        cancelView.setText(builder.negativeText);

        // GONE rather than INVISIBLE, so a hidden button takes up no space in the layout.
        confirmView.setVisibility(builder.positiveVisible ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(builder.negativeVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initComponentEvent() {
        // A custom listener replaces the default completely, so one that should close the dialog
        // has to call dismiss itself.
        confirmView.setOnClickListener(builder.positiveListener);
        cancelView.setOnClickListener(builder.negativeListener);
    }

    /**
     * Collects texts, listeners and button visibility, then hands them to a new dialog in
     * create().
     */
    public static class CommonSystemDialogBuilder {

        /**
         * Filled in by create(); the default listeners read this field, so they dismiss the dialog
         * most recently created by this builder.
         */
        private CommonSystemDialog dialog;

        /**
         * These defaults apply when the matching setter is never called; the content starts out
         * empty.
         */
        private String title = "提示";
        private String content = "";
        private String positiveText = "确定";
        private String negativeText = "取消";
        /**
         * The default action for each button only dismisses the dialog.
         */
        private View.OnClickListener positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        private View.OnClickListener negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        /**
         * Both buttons start visible, and the hide methods only ever clear these flags, so a
         * button cannot be shown again once it is hidden.
         */
        private boolean positiveVisible = true;
        private boolean negativeVisible = true;

        public CommonSystemDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CommonSystemDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * The first argument becomes the button label.
         */
        public CommonSystemDialogBuilder setPositiveButton(String text, @NonNull View.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public CommonSystemDialogBuilder setNegativeButton(String text, @NonNull View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CommonSystemDialogBuilder hidePositiveButton() {
            positiveVisible = false;
            return this;
        }

        public CommonSystemDialogBuilder hideNegativeButton() {
            negativeVisible = false;
            return this;
        }

        /**
         * Each call makes a new fragment that shares this builder, so setter calls made after
         * create() still affect a dialog whose window has not been built yet.
         */
        public CommonSystemDialog create() {
            dialog = new CommonSystemDialog();
            // The views exist only once the dialog is shown, so it applies these values in
            // initComponentValue and initComponentEvent.
            dialog.builder = this;

            return dialog;
        }
    }
}
