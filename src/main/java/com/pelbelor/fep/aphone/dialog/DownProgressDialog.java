/*
 * Shows a download progress dialog with a round progress bar and an optional tip line. An optional
 * tip travels in the arguments and is read in onCreate. onCreateDialog builds the dialog once,
 * finds its two views directly and resets the bar to 0 on every call. Callers then push values
 * through setProgress, may install a key listener before the dialog is built, and can remove the
 * fragment with dismissProgress, which allows state loss when it commits.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.pelbelor.fep.aphone.ui.normal.RoundProgressBar;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * 下载进度dialog
 */
public class DownProgressDialog extends BaseDialogFragment {
    /**
     * The tag that dismissProgress looks up in the activity's fragment manager; a fragment added
     * under any other tag is not removed by it.
     */
    private static final String TAG               = "com.fragment.dialogs.downloadProgress";
    private static final String EXTRA_DOWNLOAD_TIP = "DOWNLOAD_TIP";

    private RoundProgressBar progressBar;
    private TextView         tipView;
    private Dialog           dialog;
    private DialogInterface.OnKeyListener keyListener;
    /**
     * Stays empty unless the arguments supply a tip, in which case onCreateDialog shows the tip
     * view.
     */
    private String           tip   = "";

    public static DownProgressDialog newInstance() {
        return new DownProgressDialog();
    }

    public static DownProgressDialog newInstance(String downTip) {
        Bundle b = new Bundle();
        b.putString(EXTRA_DOWNLOAD_TIP, downTip);
        DownProgressDialog dpd = new DownProgressDialog();
        dpd.setArguments(b);
        return dpd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The empty-string default keeps tip non-null when the key is absent.
            tip = getArguments().getString(EXTRA_DOWNLOAD_TIP, "");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.framework_loading_dialog);
            dialog.setContentView(R.layout.dialog_download_progress);
            progressBar = (RoundProgressBar) dialog.findViewById(R.id.rpb_download);
            tipView = (TextView) dialog.findViewById(R.id.tv_download_tip);
            if (!TextUtils.isEmpty(tip)) {
                tipView.setText(tip);
                tipView.setVisibility(View.VISIBLE);
            } else {
                tipView.setVisibility(View.GONE);
            }
            dialog.setCanceledOnTouchOutside(false);
        }
        // Applied on every onCreateDialog call, outside the one-time block, so a listener set
        // after the first build still takes effect when the dialog is created again.
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        // Each build resets the bar to 0, so showing the cached dialog again does not display the
        // previous download's progress.
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        return dialog;
    }

    /**
     * Calls made before onCreateDialog do nothing, because progressBar is still null at that
     * point.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * 解决Can not perform this action after onSaveInstanceState
     *
     * @param fa
     */
    public void dismissProgress(FragmentActivity fa) {
        // A null or finishing activity turns this into a no-op.
        if (fa == null || fa.isFinishing()) {
            return;
        }

        FragmentManager fm = fa.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment != null) {
            ft.remove(fragment);
        }

        // commitAllowingStateLoss lets the removal go through after the activity has saved its
        // state, where commit() would throw; the removal can then be lost if that saved state is
        // restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Has to be called before the dialog is built or shown again, since the listener is only
     * attached inside onCreateDialog.
     */
    public void setOnKeyListener(DialogInterface.OnKeyListener key) {
        this.keyListener = key;
    }
}
