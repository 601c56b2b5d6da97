/*
 * Shows an exit prompt with back and continue buttons and reports the choice to a
 * DubbingExitListener as ACTION_BACK or ACTION_CONTINUE. newInstance puts a title into the
 * arguments, and onCreate reads it back. onCreateDialog inflates the layout once, sets the width
 * to 80% of the screen, binds both buttons and registers this fragment as their click handler.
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
import com.pelbelor.fep.aphone.ui.normal.Button;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

public class DubbingExitDialog extends BaseDialogFragment {
    /**
     * Codes for DubbingExitListener.onAction: 0 for the back button and 1 for continue.
     */
    public static final int ACTION_BACK     = 0;
    public static final int ACTION_CONTINUE = 1;

    @ViewInject(R.id.tv_Continue) Button continueButton;
    @ViewInject(R.id.tv_back) Button backButton;

    private Dialog              dialog;
    private String              title;
    private View                contentView;
    private DubbingExitListener listener;

    public interface DubbingExitListener {
        void onAction(int action);
    }

    public static DubbingExitDialog newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("title", title);

        DubbingExitDialog dialog = new DubbingExitDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Chainable after newInstance; the listener is kept in a field, so it is lost if the system
     * recreates the fragment.
     */
    public DubbingExitDialog setListener(DubbingExitListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This expects arguments to exist, which newInstance guarantees.
        title = getArguments().getString("title");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dubbing_exit, null);
            dialog.setContentView(contentView);

            // 处理宽度
            Window window = dialog.getWindow();
            int width = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams params = window.getAttributes();
            // On a 1080-pixel-wide screen this gives (int) 864.0 = 864 pixels.
            params.width = (int) (width * 0.8);
            window.setAttributes(params);

            // Injection has to come before initComponentEvent, which sets listeners on the
            // injected buttons.
            ViewUtils.inject(this, window.getDecorView());

            initComponentEvent();
            initComponentValue();
        }
        return dialog;
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        continueButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // With no listener set, a click neither reports an action nor dismisses, so the dialog
        // stays open.
        if (listener != null) {
            if (v.getId() == R.id.tv_back) {
                listener.onAction(ACTION_BACK);
            } else if(v.getId() == R.id.tv_Continue) {
                listener.onAction(ACTION_CONTINUE);
            }
            dismiss();
        }
    }
}
