/*
 * A popup for a treasure box result that picks one of three states from a TreasureBoxEntity and
 * fills a text line and buttons to match. The entity travels through the fragment arguments as a
 * Serializable. onCreate reads it, and onCreateDialog builds a non-cancelable 80%-width Dialog
 * once. Then initComponentValue computes state, and refreshContent writes the text, an inline
 * reward icon and the button visibility. Taps report to ResultListener: the pass button sends the
 * unfinished position, again calls onAgain, and ok or cancel only close.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.course.TreasureBoxEntity;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseDialogFragment;

/**
 * The shown state follows {@link TreasureBoxEntity#box_status} and {@link TreasureBoxEntity#before_status}:
 * {@link #STATE_UNFINISHED} unless box_status is 1, then {@link #STATE_REWARDED} if before_status is 0,
 * else {@link #STATE_PREVIOUSLY_EARNED}.
 */
public class StudyGuidePassIssueDialog extends BaseDialogFragment {
    public static final int STATE_UNFINISHED = 0;
    public static final int STATE_REWARDED = 1;
    public static final int STATE_PREVIOUSLY_EARNED = 2;
    
    @ViewInject(R.id.tv_content)
    TextView contentView;
    
    @ViewInject(R.id.iv_pass_ques)
    ImageView passQuesView;
    
    @ViewInject(R.id.iv_cancel)
    ImageView cancelView;
    
    @ViewInject(R.id.iv_ok)
    ImageView okView;
    
    @ViewInject(R.id.iv_again)
    ImageView againView;
    
    private Dialog dialog;
    private View rootView;
    private ResultListener listener;
    /**
     * Set by initComponentValue before refreshContent reads it; it holds one of the STATE_
     * constants.
     */
    private int state;
    private TreasureBoxEntity entity;
    
    /**
     * Bundle key for the serialized entity; newInstance and onCreate must use the same key.
     */
    public static final String ARG_ENTITY = "ENTITY";
    
    public static StudyGuidePassIssueDialog newInstance(TreasureBoxEntity entity) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_ENTITY, entity);
        StudyGuidePassIssueDialog fragment = new StudyGuidePassIssueDialog();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent entity gives null here, which leads to a toast and a dismiss.
        entity = (TreasureBoxEntity) getArguments().getSerializable(ARG_ENTITY);
        if (entity == null) {
            toast("数据错误，请重试");
            dismiss();
        }
    }
    
    public StudyGuidePassIssueDialog setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.cart_dialog);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rootView = inflater.inflate(R.layout.dialog_study_guide_pass_issue, null);
            dialog.setContentView(rootView);
            // Back cannot close it; the user leaves through one of the image buttons.
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            int width = getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams wlp = window.getAttributes();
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
        passQuesView.setOnClickListener(this);
        okView.setOnClickListener(this);
        againView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }
    
    @Override
    public void initComponentValue() {
        // Without an entity onCreate has already toasted and dismissed.
        if (entity == null) {
            return;
        }
        if (entity.box_status == 1) {
            if (entity.before_status == 0) {//未领取过奖励
                state = STATE_REWARDED;
            } else {//已领取过奖励
                state = STATE_PREVIOUSLY_EARNED;
            }
        } else {
            state = STATE_UNFINISHED;
        }
        
        refreshContent();
    }
    
    /**
     * Each state only switches its own buttons to VISIBLE; the others keep whatever visibility the
     * layout gives them.
     */
    private void refreshContent() {
        switch (state) {
            case STATE_UNFINISHED:
                // This state reads only unfinished_title; the reward fields are ignored.
                contentView.setText("同学，【" + entity.unfinished_title + "】关卡还没有达到获得奖励的标准，快去闯关吧！");
                passQuesView.setVisibility(View.VISIBLE);
                break;
            case STATE_REWARDED:
                int iconResId = R.drawable.icon_manure;
                // Checks run in order and the first word found in reward_name wins. A name that
                // matches none of the five gets icon_sun, so the icon_manure start value is always
                // replaced.
                if (entity.reward_name.contains("水")) {
                    iconResId = R.drawable.icon_water;
                } else if (entity.reward_name.contains("肥料")) {
                    iconResId = R.drawable.icon_manure;
                } else if (entity.reward_name.contains("智慧币")) {
                    iconResId = R.drawable.main_coin;
                } else if (entity.reward_name.contains("阳光")) {
                    iconResId = R.drawable.icon_sun;
                } else if (entity.reward_name.contains("种子")) {
                    iconResId = R.drawable.icon_seeds;
                } else {
                    iconResId = R.drawable.icon_sun;
                }
                
                // The asterisk marks where the icon goes; with reward_num 3 the text ends in "：*
                // ×3" and the span covers only that asterisk character.
                String str = "获得" + entity.reward_name + "：* ×" + String.valueOf(entity.reward_num);
                SpannableString spannableString = new SpannableString(str);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the image from spreading over text inserted at
                // either edge of its one-character range.
                spannableString.setSpan(new ImageSpan(getContext(), iconResId), str.indexOf("*"), str.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spannableString);
                
                againView.setVisibility(View.VISIBLE);
                okView.setVisibility(View.VISIBLE);
                break;
            case STATE_PREVIOUSLY_EARNED:
                // The same word order as the rewarded case, but here an unmatched name keeps the
                // icon_sun start value, since there is no else branch.
                int preIconResId = R.drawable.icon_sun;
                if (entity.reward_name.contains("水")) {
                    preIconResId = R.drawable.icon_water;
                } else if (entity.reward_name.contains("肥料")) {
                    preIconResId = R.drawable.icon_manure;
                } else if (entity.reward_name.contains("智慧币")) {
                    preIconResId = R.drawable.main_coin;
                } else if (entity.reward_name.contains("阳光")) {
                    preIconResId = R.drawable.icon_sun;
                } else if (entity.reward_name.contains("种子")) {
                    preIconResId = R.drawable.icon_seeds;
                }
                
                String preStr = "同学，你之前已经获得过" + entity.reward_name + "：* ×" + String.valueOf(entity.reward_num);
                SpannableString preSpannableString = new SpannableString(preStr);
                preSpannableString.setSpan(new ImageSpan(getContext(), preIconResId), preStr.indexOf("*"), preStr.indexOf("*") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(preSpannableString);
                
                // Only ok is shown, so the again action is not offered for a reward already taken.
                okView.setVisibility(View.VISIBLE);
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing, not even dismiss. With one, every tap closes the
        // dialog after the callback, and iv_ok and iv_cancel reach only that dismiss.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.iv_pass_ques:
                    // unfinished_position is passed on from the entity unchanged for the host to
                    // act on.
                    listener.onPassQuestion(entity.unfinished_position);
                    break;
                case R.id.iv_again:
                    listener.onAgain();
                    break;
                default:
                    break;
            }
            dismiss();
        }
    }
    
    /**
     * Implemented by the host to react to the pass and again buttons.
     */
    public interface ResultListener {
        void onPassQuestion(int position);
        
        void onAgain();
    }
}
