/*
 * Shows one spoken-practice item: an image, the prompt text and its oral form, and a recorder
 * whose evaluation result becomes a 0–100 score. The constructors inflate the layout. setQuestion
 * then injects the annotated views, stores the question and state, calls refresh to set up the
 * next button and playback listener, and calls initRecorder to wire the recorder and fill in the
 * content. Starting a recording runs submitRecording, and the engine's result flows through
 * handleResult into setResult, which stores the score, marks right or wrong, enables submitting
 * and, outside test mode, posts a check-answer event. The next button posts a QuestionEvent whose
 * type updateButton stored in its tag.
 */
package com.pelbelor.fep.aphone.ui.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.speech.eval.engine.core.model.EvalError;
import com.facebook.drawee.view.SimpleDraweeView;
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

import zhl.common.base.BaseActivity;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.JsonHp;

public class SpeakQuestionView extends QuestionView {

	private QInfoEntity questionInfo;
	private QDetailEntity detailEntity;

	@ViewInject(R.id.sdv_word_image)
	private SimpleDraweeView wordImage;
	@ViewInject(R.id.tv_word_eng)
	private TextView wordEng;
	@ViewInject(R.id.tv_title)
	private TextView title;
	@ViewInject(R.id.rv_recorder)
	private RecorderVisulizerView recorderView;
	@ViewInject(R.id.btn_next)
	private Button nextButton;
	/**
	 * Loaded from the stored answer's if_right in initRecorder, then replaced by setResult when a
	 * new score arrives.
	 */
	private boolean isRight;

	/**
	 * Public so a caller can hand in the drawable to animate; the playback listener stops it,
	 * rewinds it to frame 0 and drops it when playback completes or stops.
	 */
	public AnimationDrawable animation;
	/**
	 * Shared instance from getInstance, so stopAudio stops whatever this player is playing, not
	 * only this item's audio.
	 */
	private AudioPlayer audioPlayer = AudioPlayer.getInstance();
	private MediaStateHolder.PlayerListener audioListener;
	private FrameLayout container;
	private AudioRecorder recorderHelper;
	/**
	 * Stays false until setResult or restoreAnswer sets it; it drives whether the next button is
	 * enabled.
	 */
	private boolean canSubmit = false;
	private BaseActivity activity;

	/**
	 * -1 means no result yet, and getUserAnswerString reports that value as the answer text.
	 */
	private int score = -1;

	private QStateEntity stateEntity;

	public SpeakQuestionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public SpeakQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SpeakQuestionView(Context context) {
		super(context);
		initView(context);
	}

	private void onRecordError() {
		showRetryDialog();
	}

	/**
	 * Outside taps cannot close the dialog, so one button must be chosen: retry only dismisses it
	 * and leaves the recorder for another try, while continue records a score of 0 through
	 * setResult so the item can still be submitted.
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
				setResult(0);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * If parsing throws, pc_result keeps its empty instance, and a blank result parses to null;
	 * either way the score falls to 0. Only the first line counts, and the cast truncates: 0.879
	 * gives 87.
	 */
	private void handleResult(String result){
		PCResult pc_result = new PCResult();
		try{
			pc_result = JsonHp.getGson().fromJson(result, PCResult.class);
		}catch (Exception e){
			e.printStackTrace();
		}
		int score = 0;
		if(pc_result!=null&&pc_result.lines!=null&&pc_result.lines.size()>0)
			score = (int) (pc_result.lines.get(0).score * 100.0);
		setResult(score);
	}

	public static QuestionView create(Context context) {
		return new SpeakQuestionView(context);
	}

	/**
	 * The context must be a BaseActivity or the cast throws; the layout is inflated into this
	 * view, so container is looked up inside it.
	 */
	private void initView(Context context) {
		activity = (BaseActivity) context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.question_speak_test_view, this, true);
		container = (FrameLayout) view.findViewById(R.id.ll_container);
	}

	@Override
	public void setQuestion(QInfoEntity questionInfo, QStateEntity stateEntity) {
		// Views are injected here rather than in the constructors, so every ViewInject field is
		// null until setQuestion runs, and refresh and initRecorder depend on them.
		ViewUtils.inject(this);
		this.questionInfo = questionInfo;
		detailEntity = questionInfo.getQuestionDetail();
		this.stateEntity = stateEntity;
		refresh();
		// Runs after detailEntity is set above, because it reads the trunk's image, texts and
		// audio fields.
		initRecorder();
	}

	@Override
	public void refresh() {
		nextButton.setEnabled(canSubmit());
		updateButton(nextButton, stateEntity);
		// Rebuilt on each refresh; it takes effect only when playAudio hands it to the shared
		// player.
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
		// The guide offset is the screen height converted by px2dip, less 468 in fixed amounts; a
		// height that converts to 640 gives 172.
		GuideHelper.showGuide(activity, container,"SPOKEN_PRACTICE_GUIDE", DensityHelper.px2dip(getContext(),height)-388-50-30);
	}

	/**
	 * Works in three passes, and a later pass overrides an earlier one: visibility from exam mode,
	 * then text and tag from isLast and show-result mode, then test-mode text and tag. For
	 * example, the last item in exam mode is hidden by the first pass and shown again as submit by
	 * the second.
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

		// In test mode the last item keeps the QUESTION_SUBMIT tag but gets its own label, and
		// every other item is a plain continue with QUESTION_NEXT.
		if (stateEntity.questionSchema == QSchema.Schema_Test) {
			if (stateEntity.isLast) {
				confirmButton.setText("下一步");
				confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_SUBMIT);
			} else {
				confirmButton.setText("继续");
				confirmButton.setTag(QuestionEvent.QuestionEventType.QUESTION_NEXT);
			}
		}
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void initRecorder() {
		recorderHelper = new AudioRecorder((BaseActivity) getContext(),recorderView);
		recorderHelper.setTouchEnabled(true);
		recorderHelper.setNormalBackground(R.drawable.recorder_white_normal);
		recorderHelper.setPressedBackground(R.drawable.recorder_white_press);
		// onPrepare stops playback before recording, and onStart begins evaluation as soon as
		// recording starts.
		recorderHelper.setRecorderListener(new AudioRecorder.RecorderListener() {
			@Override
			public void onPrepare() {
				stopAudio();
			}

			@Override
			public void onStart() {
				submitRecording();
			}

			@Override
			public void onStop() {

			}

			@Override
			public void onVolumeChanged(int volume) {

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onError(com.speech.eval.engine.core.model.EvalEngine engine, EvalError exception, com.speech.eval.engine.core.model.EvalEngine.ErrorType type,
					com.speech.eval.engine.core.model.EvalEngine.Mode mode, Object mark, int duration) {
				// A null error also falls through to the retry dialog.
				if (exception != null) {
					// these two error codes open a dedicated prompt instead of the retry dialog
					if (exception.errorCode == -1001 || exception.errorCode == -1002) {
						CourseWebLauncher.launch((Activity) getContext(),true, "");
					} else {
						onRecordError();
					}
				} else {
					onRecordError();
				}
			}

			@Override
			public void onResult(String result, String filePath, com.speech.eval.engine.core.model.EvalEngine.Mode mode, Object mark,
					int duration) {
				handleResult(result);
			}
		});
		ImageLoader.display(wordImage, ImageLoader.getUri(detailEntity.trunk.img_url));
		title.setText(detailEntity.trunk.content);
		wordEng.setText(detailEntity.trunk.oral_content);
		// The word count comes from content, split on single spaces, but the larger size applies
		// to wordEng, which shows oral_content; three or more words give size 30.
		String words[] = detailEntity.trunk.content.split(" ");
		if(words.length>=3)
			wordEng.setTextSize(30);
		// Any nonzero if_right in the stored answer counts as right.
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
		// Clicks that isFastDoubleClick flags for this view id within the 300 window are ignored.
		if (!DensityHelper.isFastDoubleClick(v.getId(), 300)) {
			Log.i("isFastDoubleClick","Qspeak ");
			switch (v.getId()) {
			case R.id.btn_next:
				// The event type is read from the tag that updateButton set, so the click posts
				// submit, next or browse-finish to match the button's label.
				EventBus.getDefault()
						.post(new QuestionEvent((QuestionEvent.QuestionEventType) nextButton.getTag(), stateEntity));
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

	/**
	 * Only the submit flag comes back; score stays -1, so getUserAnswerString reports -1 until a
	 * new result arrives.
	 */
	@Override
	public void restoreAnswer(QUserAnswerEntity userAnswerEntity) {
		if (userAnswerEntity != null) {
			canSubmit = userAnswerEntity.can_submit;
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
		return Integer.toString(score);
	}

	@Override
	public View getUserAnswerView() {
		// A new view is built on each call; questionInfo.answer must be non-null for trim.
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

	/**
	 * Does nothing while the player is already playing, so repeated taps do not restart the clip.
	 */
	public void playAudio() {
		if (detailEntity.trunk.audio_url == null)
			return;
		if (!audioPlayer.isPlaying()) {
			audioPlayer.stop();
			audioPlayer.setPlayerListener(audioListener);
			audioPlayer.play(detailEntity.trunk.audio_url, null,1000);
		}
	}

	public void stopAudio() {
		audioPlayer.stop();
	}

	/**
	 * oral_coefficient is read as a percentage, and -1 means use the app default; 85 becomes 0.85.
	 * The reference text is oral_content when it is non-empty, otherwise content.
	 */
	private void submitRecording() {
		float coefficient;
		float default_coefficient = ScoreUtils.getOralCoefficient();
		if (questionInfo != null && questionInfo.oral_coefficient != -1) {
			coefficient = questionInfo.oral_coefficient * 1.0F / 100.0F;
		} else
			coefficient = default_coefficient;

		recorderHelper.startEvaluate("tag",
				TextUtils.isEmpty(detailEntity.trunk.oral_content) ? detailEntity.trunk.content
						: detailEntity.trunk.oral_content, "", coefficient);
	}

	/**
	 * The score is compared to the trunk's standard_score: with a standard of 60, a score of 59 is
	 * wrong and 60 is right. Either way submitting is enabled and the recorder is re-enabled.
	 */
	private void setResult(int score) {
		this.score = score;
		isRight = score >= detailEntity.trunk.standard_score;
		canSubmit = true;
		// Test mode and a null state post no check-answer event.
		if(stateEntity!=null&&stateEntity.questionSchema!= QSchema.Schema_Test)
		EventBus.getDefault().post(new QuestionEvent(QuestionEvent.QuestionEventType.QUESTION_CHECK_ANSWER, stateEntity));
		nextButton.setEnabled(canSubmit);
		recorderView.setEnabled(true);

	}

}
