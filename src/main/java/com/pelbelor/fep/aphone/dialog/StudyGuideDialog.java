/*
 * A two-choice alert that shows a title text and reports which button was tapped. newInstance puts
 * the title into the fragment arguments, onCreate reads it back, and onCreateDialog builds an
 * 80%-width Dialog once, injects the views, wires the clicks and sets the text. onClick maps
 * cancel to choice 0 and again to choice 1 through ChoiceListener.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class StudyGuideDialog extends BaseDialogFragment {
    private Dialog dialog;
    
    @ViewInject(R.id.tv_alert)
    TextView alertView;
    
    @ViewInject(R.id.tv_cancel)
    TextView cancelView;
    
    @ViewInject(R.id.tv_again)
    TextView againView;
    
    
    private String title;
    private View contentView;
    private ChoiceListener listener;
    
    /**
     * onCreate calls getArguments() with no null check, so the fragment needs the arguments this
     * factory sets.
     */
    public static StudyGuideDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        StudyGuideDialog fragment = new StudyGuideDialog();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Returns this so it can be chained after newInstance.
     */
    public StudyGuideDialog setListener(ChoiceListener listener) {
        this.listener = listener;
        return this;
    }
    
    public interface ChoiceListener {
        /**
         * choice is 0 for cancel and 1 for again.
         */
        void onChoice(int choice);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            contentView = inflater.inflate(R.layout.dialog_study_guide, null);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            int width = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Example: on a screen 1080 pixels wide the dialog is 864 pixels wide.
            wlp.width = (int) (width * 0.8);
            window.setAttributes(wlp);
            ViewUtils.inject(this, window.getDecorView());
            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }
    
    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        againView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
    
    @Override
    public void initComponentValue() {
        super.initComponentValue();
        // title was set in onCreate, which the fragment lifecycle runs before onCreateDialog.
        alertView.setText(title);
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no listener, taps neither report nor dismiss; with one, any tap dismisses after the
        // callback, if there is one.
        if (listener != null) {
            if (v.getId() == R.id.tv_cancel) {
                listener.onChoice(0);
            } else if (v.getId() == R.id.tv_again) {
                listener.onChoice(1);
            }
            dismiss();
        }
    }
}
