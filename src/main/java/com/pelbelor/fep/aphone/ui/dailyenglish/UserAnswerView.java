/*
 * Renders one user's result row: avatar, name, score, a rank badge, a praise count, and then
 * either a playable recording or the user's option letters coloured by correctness. setData keeps
 * the result and bindData redraws everything from it. The praise click changes the result entity
 * in place, redraws, and sends request 305 with the record id. Playback goes through the shared
 * AudioPlayer singleton; playAudio installs this view's listener on it, so playState and the play
 * icon follow the view that started playback last. setEnabled gates only the audio click.
 */
package com.pelbelor.fep.aphone.ui.dailyenglish;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.event.AudioStartEvent;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import zhl.common.utils.DensityHelper;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.qlyy.aphone.R;

import java.util.List;
import java.util.Locale;

import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;
import zhl.common.utils.JsonHp;

@SuppressWarnings("unchecked")
public class UserAnswerView extends FrameLayout {
    /**
     * 1 while this view's recording plays (set in onPlay), 0 after stop or completion; the audio
     * click reads it to choose between stopping and starting.
     */
    private int playState = 0;
    private int stopIconRes = R.drawable.ic_stop;
    private int playIconRes = R.drawable.ic_play;
    @ViewInject(R.id.sdv_avatar) SimpleDraweeView avatarView;
    @ViewInject(R.id.tv_name) TextView nameView;
    @ViewInject(R.id.tv_score) TextView scoreView;
    @ViewInject(R.id.tv_number) TextView numberView;
    @ViewInject(R.id.tv_select) TextView answerView;
    @ViewInject(R.id.tv_audio) TextView audioTimeView;
    @ViewInject(R.id.iv_audio) ImageView audioIcon;
    @ViewInject(R.id.iv_play) ImageView playIcon;
    @ViewInject(R.id.ll_audio) LinearLayout audioLayout;
    @ViewInject(R.id.tv_praise) TextView praiseView;
    private AnimationDrawable audioAnimation;
    /**
     * A singleton, so stopping it here also stops audio that another view started.
     */
    private AudioPlayer audioPlayer = AudioPlayer.getInstance();
    private DailyEnglishUserResultEntity result;
    /**
     * Mirrors setEnabled; only the audio click handler checks it.
     */
    private boolean enabled = true;
    public static final int NUMBER_FIRST = 1;

    public UserAnswerView(@NonNull Context context) {
        this(context, null);
    }

    public UserAnswerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAnswerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UserAnswerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        ViewUtils.inject(this, LayoutInflater.from(getContext()).inflate(R.layout.user_answer_view, this));
    }

    public void setData(DailyEnglishUserResultEntity result) {
        this.result = result;
        bindData();
    }

    public void setPraise(int praise, boolean isPraise) {
        Drawable praiseDrawable;
        if (isPraise) {
            praiseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_praise_on);
        } else {
            praiseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_praise_off);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so a 15dp square is set
        // first.
        praiseDrawable.setBounds(0, 0, DensityHelper.dpToPx(getContext(), 15.0F), DensityHelper.dpToPx(getContext(), 15.0F));
        praiseView.setText(String.valueOf(praise));
        praiseView.setCompoundDrawables(praiseDrawable, null, null, null);
    }

    /**
     * Ranks 1 to 3 get a coloured badge with a fixed label; ranks above 3 get a transparent badge
     * reading the number followed by a fixed suffix (5 shows "5楼"); 0 or negative ranks leave the
     * badge as it was.
     */
    public void setNumber(int number) {
        switch (number) {
            case 1:
                numberView.setBackgroundColor(Color.parseColor("#f5493f"));
                numberView.setTextColor(Color.WHITE);
                numberView.setText("沙发");
                break;
            case 2:
                numberView.setBackgroundColor(Color.parseColor("#ff8706"));
                numberView.setTextColor(Color.WHITE);
                numberView.setText("板凳");
                break;
            case 3:
                numberView.setBackgroundColor(Color.parseColor("#6993dd"));
                numberView.setTextColor(Color.WHITE);
                numberView.setText("地板");
                break;
        }
        if (number > 3) {
            numberView.setBackgroundColor(Color.TRANSPARENT);
            numberView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_999));
            numberView.setText(String.format(Locale.CHINESE, "%d楼", number));
        }
    }

    private void bindData() {
        // Audio wins when there is a URL; the remark is only consulted when there is none.
        boolean empty = true;
        if (!TextUtils.isEmpty(result.audio_url)) {
            empty = false;
        }
        // Reset to audio mode on every bind; bindRemark switches back, so a rebind never keeps the
        // other mode's visibility.
        audioLayout.setVisibility(VISIBLE);
        answerView.setVisibility(GONE);
        avatarView.setImageURI(ImageLoader.getUri(result.avatar_url));
        nameView.setText(result.user_name);
        // Integer division drops the remainder: a score of 8550 shows 85.
        scoreView.setText(String.format(Locale.CHINESE, "%d分", result.score / 100));
        praiseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user's own record cannot be praised; only a toast is shown.
                if (result.uid == OwnApplicationLike.getUserId()) {
                    Toast.makeText(getContext(), "不能给自己点赞哦", Toast.LENGTH_SHORT).show();
                } else {
                    // The toggle is applied locally and the row redrawn before the request is
                    // sent, so the count changes at once without waiting on the server.
                    if (result.is_praise == 1) {
                        result.is_praise = 0;
                        result.praise_num--;
                    } else {
                        result.is_praise = 1;
                        result.praise_num++;
                    }
                    bindData();
                    RequestSender.send(RequestFactory.create(305, result.record_id));
                }
            }
        });
        setNumber(result.sort);
        setPraise(result.praise_num, result.is_praise == 1);
        if (!empty) {
            bindAudio();
        } else if(result.remark != null && !result.remark.isEmpty()){
            bindRemark();
        }
    }
    /**
     * Builds a prefix that depends on whether the record is the current user's, then appends a
     * space and a letter for each remark. The SparseArray maps each letter's start offset to the
     * letter; because a space is appended before every letter, offsets strictly increase, so the
     * array's sorted order matches the remark order and keyAt(i) and valueAt(i) belong to remark
     * i. Example: a five-character prefix with answers A and C puts A at offset 6 and C at 8.
     */
    private void bindRemark(){
        audioLayout.setVisibility(GONE);
        answerView.setVisibility(VISIBLE);
        StringBuilder stringBuilder = new StringBuilder();
        if(result.uid == OwnApplicationLike.getUserId()){
            stringBuilder.append("你的答案：");
        }else{
            stringBuilder.append("TA的答案：");
        }
        SparseArray<String> array = new SparseArray<>();
        for(int i =0;i<result.remark.size();i++){
            String remark = result.remark.get(i);
            QUserAnswerEntity info = JsonHp.getGson().fromJson(remark, QUserAnswerEntity.class);
            stringBuilder.append(" ");
            String answer = formatAnswer(info.answer);
            array.put(stringBuilder.length(),answer);
            stringBuilder.append(answer);
        }
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        for(int i =0;i<result.remark.size();i++){
            String remark = result.remark.get(i);
            QUserAnswerEntity info = JsonHp.getGson().fromJson(remark, QUserAnswerEntity.class);
            int color;
            // Each remark JSON is parsed again here to read if_right: 1 colours the letter green,
            // any other value red.
            if(info.if_right==1){
                color = Color.parseColor("#69da8a");
            }else{
                color = Color.parseColor("#ff4141");
            }
            String answer = array.valueAt(i);
            int index = array.keyAt(i);
            spannableString.setSpan(new ForegroundColorSpan(color),index,index+answer.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        answerView.setText(spannableString);
    }
    /**
     * Parses the answer's string form as a JSON list of integers and maps its first element 1 to 4
     * onto A to D, so "[2]" gives "B". Other numbers, an empty list, a null answer or bad JSON all
     * end with an empty string, since the exception is caught.
     */
    private String formatAnswer(Object answer){
        TypeToken<List<Integer>> typeToken = new TypeToken<List<Integer>>() {
        };
        String type = "";
        try{
            int i = ((List<Integer>) JsonHp.getGson().fromJson(answer.toString(),typeToken.getType())).get(0);
            switch (i){
                case 1:
                    type = "A";
                    break;
                case 2:
                    type = "B";
                    break;
                case 3:
                    type = "C";
                    break;
                case 4:
                    type = "D";
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return type;
    }

    private void bindAudio() {
        // The span is in milliseconds and shown as whole seconds: 12500 shows 12''.
        audioTimeView.setText(String.format(Locale.CHINESE, "%d''", result.audio_span_time / 1000));
        // Relies on the layout giving the audio icon an AnimationDrawable; onPlay and onComplete
        // drive it.
        audioAnimation = (AnimationDrawable) audioIcon.getDrawable();
        audioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click while this view plays stops playback; while another view plays
                // (playState here is 0) or nothing plays, it starts this recording.
                if (enabled) {
                    if (audioPlayer.isPlaying()) {
                        if (playState == 1) {
                            audioPlayer.stop();
                        } else {
                            playAudio();
                        }
                    } else {
                        playAudio();
                    }
                }
            }
        });
    }

    private void playAudio() {
        // Current playback is stopped before this view's listener replaces the previous one.
        audioPlayer.stop();
        audioPlayer.setPlayerListener(new MediaStateHolder.PlayerListener() {
            @Override
            public void onComplete() {
                playState = 0;
                playIcon.setImageResource(playIconRes);
                audioAnimation.stop();
                // Completion rewinds the animation to its first frame; onStop does not, leaving
                // whatever frame was showing.
                audioAnimation.selectDrawable(0);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onPlay() {
                playState = 1;
                playIcon.setImageResource(stopIconRes);
                audioAnimation.start();
            }

            @Override
            public void onStop() {
                playState = 0;
                playIcon.setImageResource(playIconRes);
                audioAnimation.stop();
            }
        });
        // Posted before playback starts so that subscribers can react to the new recording.
        de.greenrobot.event.EventBus.getDefault().post(new AudioStartEvent());
        audioPlayer.play(result.audio_url, null, result.audio_span_time);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The flag is kept because the click handler checks it rather than relying on the view's
        // disabled state.
        super.setEnabled(enabled);
        this.enabled = enabled;
    }
}
