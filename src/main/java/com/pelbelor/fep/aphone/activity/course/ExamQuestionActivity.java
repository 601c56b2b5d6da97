/*
 * Runs a paged exam over the question list carried by a CourseResourceEntity: each question gets a
 * lazily built QuestionView in a ViewPager, and the current page is tracked in both currentIndex
 * and paper.last_question_index. The question views report back through EventBus QuestionEvents on
 * the main thread, which move to the next or a chosen page, record the last finished sub-question,
 * or trigger submission. Submission first copies each built view's answer into its question entity
 * and stops while any item cannot be submitted. It then computes a weighted percentage and sends
 * it as request 196, and the response opens the score page with the gold earned.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.config.CourseTypeUtil;
import com.pelbelor.fep.aphone.event.ExitEvent;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.event.ResourceUpdateEvent;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QSchema;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;
import com.pelbelor.fep.aphone.ui.question.QSubmitView;
import com.pelbelor.fep.aphone.ui.question.QViewPager;
import com.pelbelor.fep.aphone.ui.question.QuestionView;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import zhl.common.utils.DensityHelper;
import com.pelbelor.fep.aphone.util.GuideHelper;
import com.pelbelor.fep.aphone.util.ScoreUtils;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.fep.aphone.util.question.QuestionViewFactory;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.List;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class ExamQuestionActivity extends TrackedActivity implements
		RequestCallback {

	/** 返回按钮 */
	@ViewInject(R.id.tv_back)
	private View backView;
	/** 页面标题 */
	@ViewInject(R.id.tv_title)
	private TextView titleView;
	/** 右侧总览按钮 */
	@ViewInject(R.id.ll_lookup)
	private View lookupView;
	/** 右侧当前页数 */
	@ViewInject(R.id.tv_current_page)
	private TextView currentPageView;
	/** 右侧总页数 */
	@ViewInject(R.id.tv_total_page)
	private TextView totalPageView;
	/** 各类题目view的viewpager */
	@ViewInject(R.id.vp_pager)
	private QViewPager pager;
	/** 交卷页面 */
	@ViewInject(R.id.question_submit_view)
	private QSubmitView submitView;
	/**
	 * Root layout that showExamGuide attaches the guide overlay to.
	 */
	@ViewInject(R.id.rl_exam)
	private RelativeLayout examLayout;
	/**
	 * Cache of built page views, one slot per question, filled by
	 * QuestionPagerAdapter.instantiateItem; a null slot means that page has never been built, so
	 * saveAnswers skips it and its question keeps whatever answer entity it already had.
	 */
	private QuestionView[] questionViews = null;

	private List<QInfoEntity> questions = new ArrayList<>();
	/**
	 * Assigned only here; passed to every page's QStateEntity and to the overview panel so both
	 * render in exam mode.
	 */
	private QSchema schema = QSchema.Schema_Exam;
	/** 当前题目下标 */
	private int currentIndex;
	/**
	 * Progress record for this sitting: goToPage writes last_question_index, the sub-question
	 * event fills sub_question_last_index, and submitExam stores the final score that showResult
	 * reads.
	 */
	public PaperEntity paper;
	private ConfirmDialog dialog;
	/**
	 * Created with room for 10 simultaneous streams and released in onDestroy.
	 */
	private SoundPool soundPool;
	private CourseResourceEntity resource;
	/**
	 * Set by the first back press and cleared 2 seconds later, so only a second press inside that
	 * window leaves the exam.
	 */
	private boolean backPressedOnce;

	/**
	 * Refuses to open the exam when the resource has no questions and shows a message instead, so
	 * an activity opened this way starts with at least one question.
	 */
	public static void start(Activity context, CourseResourceEntity entity) {
		if (entity.qInfoEntities == null || entity.qInfoEntities.size() == 0) {
			DensityHelper.showMessage(context, "没有找到题目，请重试");
			return;
		}
		Intent intent = new Intent(context, ExamQuestionActivity.class);
		intent.putExtra("RESOURCE", entity);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_question_activity);
		EventBus.getDefault().register(this);
		// Injection has to come before initComponentEvent and initComponentValue, which use the
		// annotated view fields; the EventBus registration above is removed in onDestroy.
		ViewUtils.inject(this);
		initComponentEvent();
		initComponentValue();
	}

	@Override
	public void initComponentEvent() {
		backView.setOnClickListener(this);
		lookupView.setOnClickListener(this);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				// Stops audio from the page being left; isScroll true tells goToPage not to move
				// the pager again, since the swipe already did.
				AudioPlayer.getInstance().stop();
				goToPage(position, true, false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void initComponentValue() {
		// The questions are appended to the activity's own list, and paper is built from the paper
		// type derived from course_type, the module id and 0.
		resource = (CourseResourceEntity) getIntent().getSerializableExtra(
				"RESOURCE");
		if (resource != null) {
			if (resource.qInfoEntities != null) {
				questions.addAll(resource.qInfoEntities);
			}

			paper = new PaperEntity(CourseTypeUtil.toPaperType(resource.course_type),
					resource.module_id, 0);
			titleView.setText(resource.title);
		}
		// Sized to the question count before the adapter is attached, because the adapter's
		// getCount reads this array's length.
		questionViews = new QuestionView[questions.size()];
		submitView.setVisibility(View.GONE);
		pager.setAdapter(new QuestionPagerAdapter());
		// Shows the first page without animation; currentIndex already starts at 0, so this is no
		// change and onShow for page 0 is left to the adapter when it builds that view.
		goToPage(0, false, false);
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		showExamGuide();
	}

	private void showExamGuide() {
		// The guide is centred horizontally, and its top margin is two thirds of the display
		// height, e.g. 1280 pixels on a display 1920 pixels tall.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.topMargin = getWindowManager().getDefaultDisplay().getHeight()
				* 2 / 3;
		// 在屏幕三分之二高度处显示引导
		GuideHelper.showGuide(this, examLayout, params);
	}

	/**
	 * Central page switch used by swipes, the next-question event and jumps from the overview. An
	 * index past the end is clamped to the last page: index 5 with 3 questions gives currentIndex
	 * 2. The counter text is refreshed, the pager moves only when the call did not come from a
	 * swipe, and the target view gets onShow only if the index changed and its view already
	 * exists.
	 */
	private void goToPage(int pageIndex, boolean isScroll, boolean needAnimation) {
		boolean isChange = pageIndex != currentIndex;
		currentIndex = pageIndex < questions.size() ? pageIndex : questions
				.size() - 1; // 最后一页后翻到最后一页；
		paper.last_question_index = currentIndex;

		// With at most one question there is nothing to browse, so the overview button is hidden.
		if (questions.size() <= 1) {
			lookupView.setVisibility(View.GONE);
		}
		currentPageView.setText("" + (currentIndex + 1));
		totalPageView.setText("/" + questions.size());

		if (!isScroll) {
			if (needAnimation) {
				pager.setCurrentItem(currentIndex, true);
			} else {
				pager.setCurrentItem(currentIndex, false);
			}
		}
		// 切换到其它题目时通知当前题目页面
		if (isChange && questionViews != null
				&& questionViews[currentIndex] != null) {
			questionViews[currentIndex].onShow();
		}
	}

	/**
	 * @return void
	 * @description 保存答案
	 */
	private void saveAnswers() {
		// For each page view that exists, this copies the answer string, submittable flag,
		// difficulty degree and correctness into the question's user-answer entity; correctness is
		// stored as 1 or 0 because submitExam compares if_right with 1.
		for (int i = 0; i < questions.size(); i++) {
			if (questionViews[i] == null) {
				continue;
			}
			QUserAnswerEntity answerEntity = questions.get(i).getUserAnswer();
			answerEntity.answer = questionViews[i].getUserAnswerString(); // 获取用户答案
			answerEntity.can_submit = questionViews[i].canSubmit();
			answerEntity.degree = questionViews[i].getDegree();
			answerEntity.if_right = questionViews[i].isRight() ? 1 : 0;
			questions.get(i).setUserAnswer(answerEntity); // 保存答案
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back: // 后退
			finish();
			break;

		case R.id.ll_lookup: // 整卷预览
			// The button toggles the overview. When it is selected the overview is hidden;
			// otherwise answers are saved first, so the overview shows the latest state of every
			// built page.
			if (lookupView.isSelected()) {
				lookupView.setSelected(false);
				submitView.setVisibility(View.GONE);
			} else {
				saveAnswers();
				lookupView.setSelected(true);
				submitView.setVisibility(View.VISIBLE);
				submitView.showQuestions(questions, schema);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!backPressedOnce) {
			backPressedOnce = true;
			Toast.makeText(this, "再按一次退出做题", Toast.LENGTH_SHORT).show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressedOnce = false;
				}
			}, 2000);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * @param event
	 * @description 处理下一题、跳转题目、交卷及小题完成事件
	 */

	public void onEventMainThread(QuestionEvent event) {
		switch (event.type) {
		case QUESTION_NEXT:

			// Only a state whose parentId is "-1" (a top-level question) moves pages; the same
			// event from a sub-question is ignored here.
			QStateEntity qStateEntity = (QStateEntity) event.data;
			// 顶层状态：下一题
			if (qStateEntity.parentId.equals("-1")) {
				// Before the last page this advances with animation. On the last page the same
				// event object is retyped as QUESTION_SUBMIT and handled again, which works
				// because its data is already a QStateEntity.
				if (currentIndex < pager.getAdapter().getCount() - 1) {
					goToPage(currentIndex + 1, false, true);
				} else {
					// 已是最后一题，转为交卷事件
					event.type = QuestionEvent.QuestionEventType.QUESTION_SUBMIT;
					onEventMainThread(event); // 提交成绩
				}
			}
			break;
		case QUESTION_GO_PAGE:
			// A jump from the overview: an index past the end is ignored, but the overview is
			// closed and the button deselected either way.
			int position = (Integer) event.data;
			if (position <= pager.getAdapter().getCount() - 1) {
				goToPage(position, false, false);
			}
			submitView.setVisibility(View.GONE);
			lookupView.setSelected(false);
			break;
		case QUESTION_SUBMIT:
			QStateEntity questionState = (QStateEntity) event.data;
			// 顶层状态：交卷
			if (questionState.parentId.equals("-1")) {
				submitExam();
			}
			break;
		case QUESTION_SUB_NEXT_DONE:
			// Stores the guid of the current page's active sub-question under the page index;
			// instantiateItem reads this map when it first builds a page view.
			String questionId = questionViews[currentIndex]
					.getCurrentSubQuestionView().getQuestionInfo().question_guid;
			paper.sub_question_last_index.put(currentIndex, questionId);
			break;
		default:
			break;
		}
	}

	/**
	 * @description 提交考试
	 */
	private void submitExam() {
		// Answers are saved first so the checks below see the values held by the live page views.
		saveAnswers();

		// Each item weighs its degree plus one. For example, two items of degree 0 and 2 give
		// paperScore 1 + 3 = 4; if only the second is right, rightScore is 3 and the score is 300
		// / 4 = 75.
		int rightScore = 0;
		int paperScore = 0;
		for (int i = 0; i < questions.size(); i++) {
			QInfoEntity q_info_entity = questions.get(i);

			// classify 为 2 且含小题的大题
			if (q_info_entity.classify == 2
					&& q_info_entity.subQuestionList.size() > 0) {
				for (int j = 0; j < q_info_entity.subQuestionList.size(); j++) {
					// 有一道小题未完成
					if (!q_info_entity.subQuestionList.get(j).getUserAnswer().can_submit) {
						showUnfinishedDialog();
						return;
					}

					// 每题分值为难度加一
					paperScore += q_info_entity.subQuestionList.get(j)
							.getUserAnswer().degree + 1;
					// 该小题答对
					if (q_info_entity.subQuestionList.get(j).getUserAnswer().if_right == 1) {
						rightScore += q_info_entity.subQuestionList.get(j)
								.getUserAnswer().degree + 1;
					}
				}

				// 其他题目
			} else {
				// 未完成
				if (!q_info_entity.getUserAnswer().can_submit) {
					showUnfinishedDialog();
					return;
				}

				paperScore += q_info_entity.getUserAnswer().degree + 1;
				if (q_info_entity.getUserAnswer().if_right == 1) {
					rightScore += q_info_entity.getUserAnswer().degree + 1;
				}
			}
		}

		// Float division, then truncation toward zero: 2 right out of 3 equal weights gives
		// 66.66..., stored as 66.
		int score = (int) ((rightScore * 100.0F) / paperScore);
		paper.score = score;
		submitScore(score);
	}

	/**
	 * @description 提交分数
	 */
	private void submitScore(int score) {
		// The score goes out multiplied by 100, so 75 becomes 7500, together with all questions
		// and the resource's course type, index and module id; the loading dialog appears only
		// when the factory returned a request.
		Request request = RequestFactory
				.create(196,
						questions, score * 100, resource.course_type,
						resource.index, resource.module_id);
		if (request != null) {
			showLoadingDialog();
			execute(request, this);
		}
	}

	/**
	 * @description 提示还有题目未完成
	 */
	private void showUnfinishedDialog() {
		// Not cancellable, so the user has to press the confirm button.
		dialog = new ConfirmDialog(this);
		dialog.setCancelable(false);
		dialog.setMessage("还有题目未完成，不能提交结果.");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Confirm clicks the overview button through its normal handler. If the overview
				// is open it closes; otherwise answers are saved and the overview opens so the
				// unfinished items can be found.
				if (lookupView.getVisibility() == View.VISIBLE) {
					lookupView.performClick();
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the shared player when the screen goes to the background; onResume resumes it
		// only if it is still paused, so audio stopped by a page change is not restarted.
		AudioPlayer.getInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AudioPlayer.getInstance().getState() == MediaStateHolder.MediaState.MEDIA_PAUSED) {
			AudioPlayer.getInstance().resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AudioPlayer.getInstance().release();
		soundPool.release();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * @param gold
	 * @description 打开结果页
	 */
	private void showResult(int gold, int catalog_study_status) {
		// Keeps the larger of the new gold and the gold already on the resource (5 new over 8
		// recorded keeps 8), then passes the converted and the raw score to the result page and
		// closes the exam.
		resource.get_gold = Math.max(gold, resource.get_gold);
		int score = ScoreUtils.convertScore(paper.score, ScoreUtils.ScoreType.Emigrated);
		CourseQuestionScoreActivity.start(this, resource, score, paper.score, gold, catalog_study_status);
		finish();
	}
	
	/**
	 * 显示成功完成对话框
	 *
	 */
	private void showSuccessDialog() {
		// Final because the button listener dismisses it; confirming posts a ResourceUpdateEvent
		// carrying the resource before finishing.
		final ConfirmDialog successDialog = new ConfirmDialog(this);
		successDialog.setMessage("恭喜你，" + resource.title + "作业已提交成功！");
		successDialog.setCancelable(false);
		successDialog.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 发送资源更新通知
				EventBus.getDefault().post(new ResourceUpdateEvent(resource));
				successDialog.dismiss();
				finish();
			}
		});
		successDialog.show();
	}

	/**
	 * 题目分页适配器
	 */
	private class QuestionPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count is the cache length, fixed when initComponentValue created the array.
			return questionViews.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view. It stays in questionViews, so its answer survives and the
			// same instance is added again when the page comes back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new state object is built on every call but is used only when the page view does
			// not exist yet.
			QStateEntity questionState = new QStateEntity();
			questionState.questionSchema = schema; // 标记题目模式
			questionState.isLast = position == questions.size() - 1; // 标记是否最后一道题目

			if (questionViews[position] == null) {
				QInfoEntity question_info = questions.get(position);
				// Copies the resource's oral coefficient onto the question before the view is
				// created from it.
				question_info.oral_coefficient = resource.oral_coefficient;

				QuestionView questionView = QuestionViewFactory.create(context,
						question_info, questionState);
				// 设置用户答案
				questionView.setUserAnswer(question_info.getUserAnswer());

				questionViews[position] = questionView;

				// The current page's view did not exist when goToPage ran, so it is told here that
				// it is shown.
				if (currentIndex == position) {
					questionView.onShow();
				}
				// 子题有缓存时，跳到缓存的子题
				if (null != paper.sub_question_last_index
						&& !TextUtils.isEmpty(paper.sub_question_last_index
								.get(position))) {
					questionView
							.goToSubQuestion(paper.sub_question_last_index
									.get(position));
				}
			}
			container.addView(questionViews[position]);
			return questionViews[position];
		}
	}

	@Override
	public void onSuccess(Request request, Response response) {
		// For request 196, a missing gold entity counts as 0 gold and status 0 before the result
		// page opens.
		if (response.isSuccess()) {
			switch (request.getType()) {
				case 196: {
					hideLoadingDialog();
					CourseGoldEntity gold = (CourseGoldEntity) response.getData();
					showResult(gold != null ? gold.gold : 0, gold != null ? gold.catalog_study_status : 0);
					break;
				}
				default:
					break;
			}
		} else {
			// 发送退出事件
			if (response.getCode() == 2) {
				EventBus.getDefault().post(new ExitEvent());
				finish();
			}
			hideLoadingDialog();
			toast(response.getMessage());
		}
	}

	@Override
	public void onFailure(Request request, String errorMsg) {
		hideLoadingDialog();
		toast(errorMsg);
	}
}
