/*
 * Shows a lesson's sentences in a right-hand panel. Each row has the sentence text, a score
 * averaged from its stored JSON result, and a speaker icon that plays its recorded audio. The
 * sentence list, an optional position and a lesson type travel through the fragment arguments into
 * onCreate. onCreateDialog then builds the window once, injects the views, and runs
 * initComponentValue before initComponentEvent. The inner adapter reads the outer sentences list
 * directly and holds one AudioPlayer, whose listener animates whichever speaker icon started
 * playback. dismiss stops and releases that player, and the redo button posts a LessonRedoEvent
 * with the current position.
 */
package com.pelbelor.fep.aphone.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;
import com.pelbelor.fep.aphone.event.LessonRedoEvent;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import zhl.common.utils.DensityHelper;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder.PlayerListener;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseDialogFragment;
import zhl.common.utils.JsonHp;

/**
 * Side panel listing the scored sentences of a lesson, with playback of the recorded audio.
 */
public class LessonResultDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "LessonResultDialog";
    /**
     * Argument keys. POSITION_KEY is read with a default of -1 when absent, which keeps the redo
     * button hidden.
     */
    public static final String SENTENCE_LIST_KEY = "KEY_SENTENCE_LIST";
    public static final String POSITION_KEY = "KEY_POSITION";
    public static final String LESSON_TYPE_KEY = "KEY_LESSON_TYPE";
    /**
     * Values for lessonType. Any value other than TYPE_REREAD gets the second label on the redo
     * button.
     */
    public static final int TYPE_REREAD = 0;
    public static final int TYPE_RECITE = 1;

    @ViewInject(R.id.iv_close)
    private ImageView ivClose;
    @ViewInject(R.id.tv_redo)
    private TextView tvRedo;
    @ViewInject(R.id.lv_sentence)
    private ListView lvSentence;

    /**
     * Cached so that only the first onCreateDialog call builds and injects the window; later calls
     * return this same instance.
     */
    private Dialog dialog;

    private ResultAdapter adapter;
    /**
     * Filled in onCreate or refilled in updateSentences. The adapter reads this field directly, so
     * the list object is cleared and refilled rather than replaced.
     */
    private List<LessonSentenceEntity> sentences = new ArrayList<>();
    /**
     * -1 means no redo target. Any value above -1 shows the redo button and is sent in the
     * LessonRedoEvent.
     */
    private int position = -1;
    private int lessonType;

    /**
     * Without a position or type, onCreate falls back to -1 and TYPE_REREAD, so the redo button
     * stays hidden.
     */
    public static LessonResultDialog newInstance(ArrayList<LessonSentenceEntity> sentences) {
        LessonResultDialog dialog = new LessonResultDialog();
        Bundle args = new Bundle();
        args.putSerializable(SENTENCE_LIST_KEY, sentences);
        dialog.setArguments(args);
        return dialog;
    }

    public static LessonResultDialog newInstance(ArrayList<LessonSentenceEntity> sentences, int position, int lessonType) {
        LessonResultDialog dialog = new LessonResultDialog();
        Bundle args = new Bundle();
        args.putSerializable(SENTENCE_LIST_KEY, sentences);
        args.putInt(POSITION_KEY, position);
        args.putInt(LESSON_TYPE_KEY, lessonType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            List sentences = (List) args.getSerializable(SENTENCE_LIST_KEY);
            position = args.getInt(POSITION_KEY, -1);
            lessonType = args.getInt(LESSON_TYPE_KEY, TYPE_REREAD);
            // The serialized list is copied only when it is non-empty and the field is still
            // empty, so a repeated onCreate on the same instance does not duplicate rows.
            if (sentences != null && sentences.size() > 0) {
                if (this.sentences.size() == 0) {
                    this.sentences.addAll(sentences);
                }
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.dim_dialog);
            dialog.setContentView(R.layout.dialog_lesson_result);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                // The panel is pinned to the right edge. The integer halving makes a 1080 px wide
                // screen give a 540 px panel.
                window.setGravity(Gravity.RIGHT);
                // half the screen width, full height
                window.setLayout(DensityHelper.getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT);
                // Injection and both init calls happen only when the window exists; on a null
                // window the views stay unbound.
                ViewUtils.inject(this, window.getDecorView());
                initComponentValue();
                initComponentEvent();
            }

        }
        return dialog;
    }

    @Override
    public void initComponentValue() {
        // With no sentences the panel toasts and closes. The adapter is never created in that
        // case, so dismiss skips the player cleanup.
        if (sentences == null || sentences.isEmpty()) {
            toast("数据有误，请重试");
            dismiss();
            return;
        }
        if (position > -1) {
            tvRedo.setVisibility(View.VISIBLE);
            // The label is chosen between two strings by lessonType.
            tvRedo.setText(lessonType == TYPE_REREAD ? "重读" : "重背");
            tvRedo.setOnClickListener(this);
        } else {
            tvRedo.setVisibility(View.GONE);
        }
        adapter = new ResultAdapter();
        lvSentence.setAdapter(adapter);
        // Row taps are forwarded to that row's speaker icon, so tapping anywhere on a row plays
        // its audio.
        lvSentence.setOnItemClickListener(this);
    }

    @Override
    public void initComponentEvent() {
        ivClose.setOnClickListener(this);
    }

    /**
     * Needs the dialog to have been created, since adapter is dereferenced. The position goes to
     * the field, which the redo button reads, and to the arguments for a recreated dialog.
     */
    public void updateSentences(List<LessonSentenceEntity> sentences, int position) {
        if (getArguments() != null)
            getArguments().putInt(POSITION_KEY, position);
        this.position = position;
        tvRedo.setVisibility(position > -1 ? View.VISIBLE : View.GONE);
        tvRedo.setText(lessonType == TYPE_REREAD ? "重读" : "重背");
        tvRedo.setOnClickListener(this);
        // The same list object the adapter holds is emptied and refilled, then the adapter is
        // notified to redraw.
        this.sentences.clear();
        this.sentences.addAll(sentences);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // The fragment's own dismiss runs first; the adapter's player is then stopped and
        // released.
        super.dismiss();
        if (adapter != null) {
            adapter.player.stop();
            adapter.player.release();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_redo:
                // Posts on the default EventBus with the literal 2 and the current position, then
                // closes the panel.
                de.greenrobot.event.EventBus.getDefault().post(new LessonRedoEvent(2, position));
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.triggerSpeakerClick(view);
    }

    private class ResultAdapter extends BaseAdapter {
        /**
         * Obtained once per adapter and used for every row's playback.
         */
        private AudioPlayer player = AudioPlayer.getInstance();
        /**
         * Animation of the icon currently playing. playAudio sets it; it is cleared to null on
         * stop or completion, so later callbacks do not touch an old icon.
         */
        private AnimationDrawable playingDrawable;
        private PlayerListener audioListener;

        public ResultAdapter() {
            initAudioListener();
        }

        // drives the speaker animation from the player's state
        private void initAudioListener() {
            audioListener = new PlayerListener() {
                @Override
                public void onComplete() {
                    // selectDrawable(0) returns the icon to its first frame before the reference
                    // is dropped.
                    if (playingDrawable != null) {
                        playingDrawable.stop();
                        playingDrawable.selectDrawable(0);
                        playingDrawable = null;
                    }
                }

                @Override
                public void onPause() {

                }

                @Override
                public void onPlay() {
                    // The drawable is stored in playAudio before play is called, so it is in place
                    // when this fires.
                    if (playingDrawable != null) {
                        playingDrawable.start();
                    }
                }

                @Override
                public void onStop() {
                    if (playingDrawable != null) {
                        playingDrawable.stop();
                        playingDrawable.selectDrawable(0);
                        playingDrawable = null;
                    }
                }
            };
        }

        @Override
        public int getCount() {
            return sentences == null ? 0 : sentences.size();
        }

        public LessonSentenceEntity getSentence(int position) {
            // Index out of range throws, so callers must stay within getCount.
            return sentences == null ? null : sentences.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getSentence(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LessonSentenceEntity sentence = getSentence(position);
            final SentenceViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lesson_result_list, parent, false);
                holder = new SentenceViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SentenceViewHolder) convertView.getTag();
            }
            if (sentence != null) {
                // Parses last_yun_json again on every bind. A null result or a null or empty lines
                // list leaves the score at 0.
                PCResult result = JsonHp.getGson().fromJson(sentence.last_yun_json, PCResult.class);
                int score = 0;
                // average score over all evaluated lines
                if (result != null && result.lines != null && !result.lines.isEmpty()) {
                    for (int i = 0; i < result.lines.size(); i++) {
                        score += result.lines.get(i).score;
                    }
                    // Integer division truncates. For example, line scores of 80, 75 and 90 sum to
                    // 245, and 245 / 3 gives 81.
                    score /= result.lines.size();
                }
                holder.tvEnglish.setText(sentence.english_text);
                holder.tvChinese.setText(sentence.chinese_text);
                holder.tvScore.setText(String.valueOf(score) + "分");
                // A new listener is made on every bind, capturing this row's sentence and holder,
                // so a recycled view plays the sentence it now shows.
                holder.ivSpeaker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(sentence.last_audio_url, holder.ivSpeaker);
                    }
                });
                // Stops any animation left on a reused icon. The icon's drawable must be an
                // AnimationDrawable, or the cast throws.
                AnimationDrawable drawable = (AnimationDrawable) holder.ivSpeaker.getDrawable();
                drawable.stop();
            }
            return convertView;
        }

        private void playAudio(String url, ImageView playingView) {
            // A null or empty URL does nothing: the player keeps its state and no icon is
            // animated.
            if (!TextUtils.isEmpty(url)) {
                player.stop();
                // Any current playback is stopped before the new icon's drawable is stored and the
                // listener is attached.
                playingDrawable = (AnimationDrawable) playingView.getDrawable();
                player.setPlayerListener(audioListener);
                player.play(url, null, 0);
            }
        }

        public void triggerSpeakerClick(View view) {
            // Depends on the holder tag set in getView; a view without that tag is ignored.
            SentenceViewHolder holder = (SentenceViewHolder) view.getTag();
            if (holder != null) {
                holder.ivSpeaker.performClick();
            }
        }

        class SentenceViewHolder {
            @ViewInject(R.id.iv_speaker)
            ImageView ivSpeaker;
            @ViewInject(R.id.tv_en)
            TextView tvEnglish;
            @ViewInject(R.id.tv_cn)
            TextView tvChinese;
            @ViewInject(R.id.tv_score)
            TextView tvScore;

            public SentenceViewHolder(View convertView) {
                ViewUtils.inject(this, convertView);
            }
        }
    }
}
