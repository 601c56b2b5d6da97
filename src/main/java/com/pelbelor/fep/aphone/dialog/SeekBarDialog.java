/*
 * Shows a centered dialog, half the screen wide, with a 0–100 seek bar, and reports a playback
 * speed to a MediaStateHolder when the user lifts their finger. The Dialog is built once and
 * cached. Later calls to onCreateDialog reuse it and only restore the last released position,
 * which is kept in progress.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.SeekBar;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;
import zhl.common.utils.LogUtil;

public class SeekBarDialog extends BaseDialogFragment implements SeekBar.OnSeekBarChangeListener {
    @ViewInject(R.id.seekBar)
    private SeekBar seekBar;
    
    private Dialog dialog;
    
    private static SeekBarDialog instance;
    
    /**
     * Receives onSpeedChanged; it may stay null, and then released positions are only logged.
     */
    private MediaStateHolder speedListener;
    
    public static SeekBarDialog newInstance() {
        instance = new SeekBarDialog();
        return instance;
    }
    
    public void setSpeedChangeListener(MediaStateHolder speedListener) {
        this.speedListener = speedListener;
    }
    
    /**
     * Last position at release, put back when the cached dialog is shown again; the starting 50
     * gives a speed of 1.0.
     */
    private int progress = 50;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are injected and the listener attached only on first creation, so seekBar is
        // already set when the else branch runs.
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.seek_bar_dialog);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getAttributes().width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5);
            ViewUtils.inject(this, dialog.getWindow().getDecorView());
            // The fragment itself is the listener, so the three callbacks below receive this seek
            // bar's events.
            seekBar.setOnSeekBarChangeListener(this);
            seekBar.setMax(100);
            seekBar.setProgress(50);
        } else {
            seekBar.setProgress(progress);
        }
        
        return dialog;
    }
    
    /**
     * Empty, so the speed is reported once per drag, in onStopTrackingTouch, not on every step.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progress = seekBar.getProgress();
        // progress 0..100 maps to a playback speed of 0.5..1.5
        float speed = 0.5f + progress / 100f;
        LogUtil.log("speed=======" + speed);
        if (speedListener != null) {
            speedListener.onSpeedChanged(speed);
        }
    }
}
