/*
 * Runs a practice item that allows up to three recording attempts, each scored and shown as a face
 * icon in one child of resultLayout. Setup follows the same order as the other question views:
 * setQuestion injects the views, then refresh and initRecorder run. attemptIndex holds the last
 * filled slot of scores (-1 before any). Each engine result first increments it and then stores
 * the score through handleResult and setScore. onFinish locks the recorder once the third slot is
 * used or the item can be submitted. restoreAnswer rebuilds the slots from a saved JSON int array,
 * and getUserAnswerString writes them back in Arrays.toString form such as "[45, -1, -1]", which
 * parses as the same JSON array.
 */
package com.pelbelor.fep.aphone.ui.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.speech.eval.engine.core.model.EvalError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.image.loader.ImageLoader;
import com.pelbelor.fep.aphone.dialog.CourseWebLauncher;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.entity.PCResult;
import com.pelbelor.fep.aphone.entity.question.QDetailEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QSchema;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.RecorderVisulizerView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.GuideHelper;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.fep.aphone.util.recorder.AudioRecorder;
import com.pelbelor.qlyy.aphone.R;

import java.lang.reflect.Type;
import java.util.Arrays;

import zhl.common.base.BaseActivity;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.JsonHp;

public class SpeakStarsView extends QuestionView {

	private QInfoEntity questionInfo;
	private QDetailEntity detailEntity;

	@ViewInject(R.id.sdv_word_image)
	private SimpleDraweeView wordImage;
	@ViewInject(R.id.tv_word_eng)
	private TextView wordEng;
	@ViewInject(R.id.rv_recorder)
	private RecorderVisulizerView recorderView;
	@ViewInject(R.id.btn_next)
	private Button nextButton;
	/**
	 * Children are indexed by attempt slot and cast to ImageView, so the layout needs at least
	 * three ImageView children.
	 */
	@ViewInject(R.id.ll_result)
	private LinearLayout resultLayout;
	/**
	 * Tapping it plays the reference audio; its right-hand compound drawable is the animation that
	 * runs during playback.
	 */
	@ViewInject(R.id.tv_play)
	private TextView playButton;
	private boolean isRight;

	public AnimationDrawable animation;
	private AudioPlayer audioPlayer = AudioPlayer.getInstance();
	private MediaStateHolder.PlayerListener audioListener;
	private FrameLayout container;
	private AudioRecorder recorderHelper;
	private boolean canSubmit = false;
	private BaseActivity activity;

	/**
	 * -1 before any attempt; the value is the slot of the most recent attempt, 0 to 2.
	 */
	private int attemptIndex = -1;
	/**
	 * -1 marks a slot with no attempt yet; getUserAnswerString and restoreAnswer use this array as
	 * the saved answer.
	 */
	private int[] scores = { -1, -1, -1 };

	private QStateEntity stateEntity;

	public SpeakStarsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SpeakStarsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpeakStarsView(Context context) {
		super(context);
		initView(context);
	}

	private void onRecordError(Object attempt) {
		showRetryDialog();
	}

	/**
	 * Continue uses up an attempt: it advances attemptIndex and records 0 there. After one scored
	 * attempt (index 0), continue fills slot 1 with 0.
	 */
	private void showRetryDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(activity);

		dialog.setMessage("录音失败，是否重试？");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setPositiveButton("重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("继续", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptIndex++;
				setScore(attemptIndex, 0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * attempt arrives boxed as an Integer. The first line's 0–1 score is truncated to a whole
	 * percent, so 0.879 becomes 87, and a parse failure keeps the empty instance and scores 0.
	 */
	private void handleResult(String result, Object attempt){
		int index = (Integer) attempt;
		PCResult pc_result = new PCResult();
		try{
			pc_result = JsonHp.getGson().fromJson(result, PCResult.class);
		}catch (Exception e){
			e.printStackTrace();
		}
		int score = 0;
		// a blank result parses to null and scores 0
		if(pc_result!=null&&pc_result.lines!=null&&pc_result.lines.size()>0)
        score = (int) (pc_result.lines.get(0).score * 100.0);
		setScore(index, score);
    }

	public static QuestionView create(Context context) {
		return new SpeakStarsView(context);
	}

	private void initView(Context context) {
		activity = (BaseActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.question_speak_view, this, true);
		container = (FrameLayout) view.findViewById(R.id.ll_container);
	}

	@Override
	public void setQuestion(QInfoEntity questionInfo, QStateEntity stateEntity) {
		ViewUtils.inject(this);
		this.questionInfo = questionInfo;
		detailEntity = questionInfo.getQuestionDetail();
		this.stateEntity = stateEntity;
		refresh();
		initRecorder();
	}

	@Override
	public void refresh() {
		// Set in refresh because playButton only exists after injection in setQuestion.
		playButton.setOnClickListener(this);
		nextButton.setEnabled(canSubmit());
		updateButton(nextButton, stateEntity);
		audioListener = new MediaStateHolder.PlayerListener() {
			@Override
			public void onComplete() {
				if (animation != null) {
					animation.stop();
					animation.selectDrawable(0);
					animation = null;
				}
			}

			@Override
			public void onPause() {

			}

			@Override
			public void onPlay() {
				if (animation != null) {
					animation.start();
				}
			}

			@Override
			public void onStop() {
				if (animation != null) {
					animation.stop();
					animation.selectDrawable(0);
					animation = null;
				}
			}
		};
		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int height = wm.getDefaultDisplay().getHeight();
		GuideHelper.showGuide(activity, container,"SPOKEN_PRACTICE_GUIDE", DensityHelper.px2dip(getContext(),height)-388-50-30);
	}

	/**
	 * Same rules as the other question views except that test mode gets no separate label.
	 */
	@Override
	public void updateButton(Button confirmButton, QStateEntity stateEntity) {
		if (stateEntity.questionSchema == QSchema.Schema_Exam) {
			confirmButton.setVisibility(GONE);
		} else {
			confirmButton.setVisibility(VISIBLE);
		}

		if (stateEntity.isLast) {
			if (stateEntity.questionSchema == QSchema.Schema_Show_Result) {
				confirmButton.setText("结束");
				confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_BROWSE_FINISH);
			} else {
				confirmButton.setText("提交");
				confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_SUBMIT);
				// The last item in exam mode becomes visible again after the first step hid it.
				confirmButton.setVisibility(VISIBLE);
			}
		} else {
			if (stateEntity.questionSchema == QSchema.Schema_Show_Result) {
				confirmButton.setText("下一题");
			} else {
				confirmButton.setText("继续");
			}
			confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_NEXT);
		}

		confirmButton.setOnClickListener(this);
	}

	@Override
	public void initRecorder() {
		recorderHelper = new AudioRecorder((BaseActivity) getContext(), recorderView);
		recorderHelper.setTouchEnabled(true);
		recorderHelper.setNormalBackground(R.drawable.recorder_white_normal);
		recorderHelper.setPressedBackground(R.drawable.recorder_white_press);
		recorderHelper.setRecorderListener(new AudioRecorder.RecorderListener() {
			@Override
			public void onPrepare() {
				stopAudio();
			}

			@Override
			public void onStart() {
				// submitRecording passes the current attemptIndex as the engine mark, before
				// onResult advances it.
				submitRecording();
			}

			@Override
			public void onStop() {

			}

			@Override
			public void onVolumeChanged(int volume) {

			}

			@Override
			public void onError(com.speech.eval.engine.core.model.EvalEngine engine, EvalError exception, com.speech.eval.engine.core.model.EvalEngine.ErrorType type,
					com.speech.eval.engine.core.model.EvalEngine.Mode mode, Object mark, int duration) {
				if (exception != null) {
					// these two error codes open a dedicated prompt instead of the retry dialog
					if (exception.errorCode == -1001 || exception.errorCode == -1002) {
						CourseWebLauncher.launch((Activity) getContext(),true, "");
					} else {
						onRecordError(mark);
					}
				} else {
					onRecordError(mark);
				}
			}

			@Override
			public void onResult(String result, String filePath, com.speech.eval.engine.core.model.EvalEngine.Mode mode, Object mark,
					int duration) {
				// Incrementing first makes the result fill the next slot: from -1 the first result
				// lands in slot 0.
				attemptIndex++;
				handleResult(result, attemptIndex);
				// Replay is offered only once a result has arrived.
				playButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish() {
				// After the third result attemptIndex is 2 and the recorder locks; a passing score
				// sets canSubmit and locks it earlier.
				if (attemptIndex >= 2 || canSubmit) {
					recorderView.setEnabled(false);
				} else {
					recorderView.setEnabled(true);
				}
				nextButton.setEnabled(canSubmit);
			}

		});
		ImageLoader.display(wordImage,
				ImageLoader.getUri(detailEntity.trunk.img_url));
		// Unlike the other speaking view, this one shows and evaluates content, not oral_content.
		wordEng.setText(detailEntity.trunk.content);
		String words[] = detailEntity.trunk.content.split(" ");
		if(words.length>=3)
			wordEng.setTextSize(30);
		if (questionInfo != null && questionInfo.getUserAnswer() != null) {
			isRight = questionInfo.getUserAnswer().if_right != 0;
		}
		resetRecorderBackground();
	}

	private void resetRecorderBackground(){
		recorderView.setBackgroudnResource(R.drawable.recorder_white_normal);
	}

	@Override
	public void onClick(View v) {
		if (!DensityHelper.isFastDoubleClick(v.getId(), 300)) {
			Log.i("isFastDoubleClick","Qspeak ");
			switch (v.getId()) {
				case R.id.btn_next:
					EventBus.getDefault()
							.post(new QuestionEvent((QuestionEvent.QuestionEventType) nextButton.getTag(), stateEntity));
					break;
				case R.id.tv_play:
					playAudio();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public QInfoEntity getQuestionInfo() {
		return questionInfo;
	}

	@Override
	public void restoreAnswer(QUserAnswerEntity userAnswerEntity) {
		// Slots are rebuilt only when a saved answer exists. A parse failure, or an array shorter
		// than three, keeps the current scores. The recorder stays locked if the item was already
		// submittable.
		if (userAnswerEntity != null && !DensityHelper.isEmpty(userAnswerEntity.answer)) {
			canSubmit = userAnswerEntity.can_submit;
			recorderView.setEnabled(!canSubmit);
			Type intArrayType = new TypeToken<int[]>() {
            }.getType();
			try {
				int[] savedScores = JsonHp.getGson().fromJson(userAnswerEntity.answer.toString(), intArrayType);
				if (savedScores != null && savedScores.length >= 3) {
					scores = savedScores;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < 3; i++) {
				if (scores[i] != -1) {
					// the next recording goes into the slot after the last scored one
					attemptIndex = i;
					// Replaying each scored slot redraws its face and may post a check-answer
					// event again.
					setScore(i, scores[i]);
				}
			}
		}
		// The next button follows the saved flag even when the answer text is empty.
		if (userAnswerEntity != null) {
			nextButton.setEnabled(userAnswerEntity.can_submit);
		}
	}

	@Override
	public void onDetach() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public int getDegree() {
		return questionInfo.degree_value;
	}

	@Override
	public boolean canSubmit() {
		return canSubmit;
	}

	@Override
	public boolean isRight() {
		return isRight;
	}

	@Override
	public String getUserAnswerString() {
		return Arrays.toString(scores);
	}

	@Override
	public View getUserAnswerView() {
		TextView answerView = new com.pelbelor.fep.aphone.ui.normal.TextView(getContext());
		String answer = "翻译：" + questionInfo.answer.trim();
		answerView.setText(answer);
		answerView.setTextSize(18);
		return answerView;
	}

	@Override
	public void setState(QStateEntity stateEntity) {
		this.stateEntity = stateEntity;
	}

	public void playAudio() {
		if (detailEntity.trunk.audio_url == null)
			return;
		if (!audioPlayer.isPlaying()) {
			audioPlayer.stop();
			// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
			// drawable; it must be an AnimationDrawable for this cast.
			animation = (AnimationDrawable) playButton.getCompoundDrawables()[2];
			audioPlayer.setPlayerListener(audioListener);
			audioPlayer.play(detailEntity.trunk.audio_url, null,1000);
		}
	}

	public void stopAudio() {
		audioPlayer.stop();
	}

	private void submitRecording() {
		float coefficient;
		float default_coefficient = ScoreUtils.getOralCoefficient();
		if (questionInfo != null && questionInfo.oral_coefficient != -1) {
			coefficient = questionInfo.oral_coefficient * 1.0F / 100.0F;
		} else
			coefficient = default_coefficient;

		// The mark is the slot index before onResult increments it; the reference text is always
		// content.
		recorderHelper.startEvaluate(attemptIndex, detailEntity.trunk.content, "",
				coefficient);
	}

	/**
	 * A passing score shows the green face, marks the item right, enables submitting and posts a
	 * check-answer event. A failing score shows the gray face and ends the item as wrong only on
	 * slot 2. showScore receives the score divided by 100 in integer division.
	 */
	private void setScore(int attemptIndex, int score) {
		scores[attemptIndex] = score;
		if (scores[attemptIndex] >= 60 * 100) {
			((ImageView) resultLayout.getChildAt(attemptIndex))
					.setImageResource(R.drawable.green_smile_face);
			isRight = true;
			canSubmit = true;
			EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_CHECK_ANSWER, stateEntity));
		} else {
			((ImageView) resultLayout.getChildAt(attemptIndex))
					.setImageResource(R.drawable.gray_said_face);
			if (attemptIndex >= 2) {
				canSubmit = true;
				isRight = false;
				EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_CHECK_ANSWER, stateEntity));
			}
		}
		recorderHelper.showScore(score / 100);
	}
}
