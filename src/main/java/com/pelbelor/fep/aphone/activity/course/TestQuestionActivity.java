/*
 * Runs a timed, paged quiz for one course catalog, then scores it and moves on according to the
 * launch type. Requests are chained through onSuccess: the catalog resource yields per-question
 * time limits and question guids. Those guids are then requested, turned into QInfoEntity objects
 * by QuestionViewFactory, and shown one per ViewPager page. moveToQuestion, the timer Handler, the
 * page listener and EventBus QuestionEvents share currentIndex, remainingSeconds, questionViews
 * and paper. A time-out or a finished top-level question advances the pager. After the last one,
 * submitPaper weights the answers into a 0–100 score. handleFinish then opens the warm-up or rest
 * screen, or sends a record or score request whose response opens the result screen.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.config.CourseTypeUtil;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.course.CourseTestRecordEntity;
import com.pelbelor.fep.aphone.entity.question.PaperEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.entity.question.QSchema;
import com.pelbelor.fep.aphone.entity.question.QStateEntity;
import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.ui.question.QViewPager;
import com.pelbelor.fep.aphone.ui.question.QuestionView;
import com.pelbelor.fep.aphone.util.PreferenceUtils;
import zhl.common.utils.DensityHelper;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.question.QuestionViewFactory;
import com.pelbelor.qlyy.aphone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * Every request this screen starts reports back here, and onSuccess tells them apart by request
 * type.
 */
public class TestQuestionActivity extends BaseActivity implements RequestCallback {

    public static final String EXTRA_COURSE  = "COURSE";
    public static final String EXTRA_CATALOG = "CATALOG";
    public static final String EXTRA_TYPE    = "TYPE";

    /**
     * type selects the handleFinish branch after scoring. TYPE_WARM_UP is also the default when
     * the intent has no type.
     */
    public static final int TYPE_WARM_UP    = 0;
    public static final int TYPE_LEVEL_CHECK = 1; // 评测
    public static final int TYPE_TEST_RESULT = 2;


    /**
     * A null catalog shows a message and launches nothing, because initComponentValue dereferences
     * the catalog.
     */
    public static void start(Context context, CourseEntity course, CourseCatalogEntity catalog, int type) {

        if (catalog == null) {
            DensityHelper.showMessage(context, "课程目录数据错误");
            return;
        }

        Intent intent = new Intent(context, TestQuestionActivity.class);

        intent.putExtra(EXTRA_CATALOG, catalog);
        intent.putExtra(EXTRA_COURSE, course);
        intent.putExtra(EXTRA_TYPE, type);

        context.startActivity(intent);
    }

    /**
     * Puts no course in the intent, so course stays null. The TYPE_TEST_RESULT path it selects
     * reads only resource, score and catalog.
     */
    public static void startPractice(Context context, CourseCatalogEntity catalog) {
        if (catalog == null) {
            DensityHelper.showMessage(context, "课程目录数据错误");
            return;
        }

        Intent intent = new Intent(context, TestQuestionActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalog);
        intent.putExtra(EXTRA_TYPE, TYPE_TEST_RESULT);
        context.startActivity(intent);
    }

    public static final int MSG_COUNT_DOWN = 10;

    @ViewInject(R.id.tv_back)
    ImageButton backButton;

    @ViewInject(R.id.vp_pager)
    QViewPager viewPager;

    @ViewInject(R.id.pb)
    ProgressBar progressBar;

    @ViewInject(R.id.tv_count_down)
    TextView countDownView;

    /**
     * Collects run state: the index of the current question, the last sub-question guid per
     * question index, and the final score.
     */
    public PaperEntity paper;

    /**
     * True for 2 seconds after a first back press; a second press in that window leaves.
     */
    private boolean backPressedOnce;

    private CourseEntity         course;
    private CourseCatalogEntity  catalog;
    private CourseResourceEntity resource;
    private int type;
    private int currentIndex;
    private int score;

    /**
     * Seconds allowed per question, parsed from the resource. An entry of 0, or no entry, means
     * defaultTimeLimit applies.
     */
    private int[] timeLimits;

    /**
     * Views are created lazily by the pager adapter at the same index as questionInfos, so entries
     * stay null until their page is instantiated.
     */
    private QuestionView[]     questionViews = null;
    private List<QInfoEntity> questionInfos = new ArrayList<>();
    private QSchema schema              = QSchema.Schema_Test;

    /**
     * Fallback limit in seconds.
     */
    private int defaultTimeLimit = 20;
    private int remainingSeconds = 0;


    /**
     * Each tick shows remainingSeconds and then either decrements it and reschedules itself one
     * second later, or acts on expiry. For a limit of 3, the bar shows 3, 2, 1 and 0 about one
     * second apart, and the question changes on the 0 tick.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_COUNT_DOWN : {
                    progressBar.setProgress(remainingSeconds);
                    countDownView.setText(String.valueOf(remainingSeconds));

                    if (remainingSeconds > 0) {
                        remainingSeconds--;
                        sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    } else {
                        // Moving with changePosition false makes the pager switch pages. Its
                        // onPageSelected then calls moveToQuestion again with changePosition true,
                        // and that call restarts the countdown for the new question.
                        if (currentIndex < (questionInfos.size() - 1)) {
                            moveToQuestion(currentIndex + 1, false, true);
                        } else {
                            submitPaper();
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_question_activity);
        // Registration lets onEventMainThread receive QuestionEvents from the question views;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stops audio left playing by the previous page before the new question takes
                // over.
                AudioPlayer.getInstance().stop();
                // The pager is already on this page, so changePosition true only resets and starts
                // the countdown.
                moveToQuestion(position, true, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    public void initComponentValue() {

        course = (CourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
        catalog = (CourseCatalogEntity) getIntent().getSerializableExtra(EXTRA_CATALOG);
        // Remembers this catalog as the last one opened, under a key built from series_type and
        // user id. A 306 response later resets this value to 0.
        PreferenceUtils.putInt(this, "key_course_last_position_id" + catalog.series_type + "_" + OwnApplicationLike.getUserId(), catalog.catalog_id);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_WARM_UP);

        loadResources();
    }


    private void loadResources() {
        // Response is handled in onSuccess case 192, which then starts the question request (type
        // 70).
        executeLoadingCanStop(RequestFactory.create(192, catalog.catalog_id, catalog.course_type), this);
    }

    private void setupQuestions() {
        // Returns quietly when the question list is missing, leaving the pager without an adapter.
        if (resource == null || resource.qInfoEntities == null) {
            return;
        }
        questionInfos.addAll(resource.qInfoEntities);

        // paper must exist before moveToQuestion, which writes paper.last_question_index.
        paper = new PaperEntity(CourseTypeUtil.toPaperType(resource.course_type), resource.module_id, 0);
        questionViews = new QuestionView[questionInfos.size()];
        viewPager.setAdapter(new QuestionPagerAdapter());
        // Swiping is off, so pages change only through setCurrentItem calls from moveToQuestion.
        viewPager.setCanScroll(false);
        // currentIndex is already 0, so this call only starts the first countdown. The first view
        // gets onShow from instantiateItem instead.
        moveToQuestion(0, true, false);
    }

    /**
     * changePosition false means the caller wants the pager moved, optionally animated. True means
     * the pager is already there and the countdown must be reset for the new index.
     */
    private void moveToQuestion(int position, boolean changePosition, boolean animation) {

        boolean isNewPosition = false;
        // 更新当前的选择
        if (position != currentIndex) {
            isNewPosition = true;
        }
        // isNewPosition is computed before this clamp. With 5 questions, a request for 7 lands on
        // index 4.
        if (position >= questionInfos.size())
            position = questionInfos.size() - 1;
        currentIndex = position;

        paper.last_question_index = currentIndex;

        if (!changePosition) {
            if (animation) {
                viewPager.setCurrentItem(position, true);
            } else {
                viewPager.setCurrentItem(position, false);
            }
        } else {

            // Drops any pending tick so only one countdown chain runs at a time.
            timerHandler.removeCallbacksAndMessages(null);
            // Example: with timeLimits {30, 0}, index 0 gets 30 seconds, index 1 gets 20 (zero
            // entry), and index 2 gets 20 (past the array).
            if (timeLimits != null && timeLimits.length > currentIndex && timeLimits[currentIndex] > 0)
                remainingSeconds = timeLimits[currentIndex];
            else
                remainingSeconds = defaultTimeLimit;
            // The bar maximum equals the starting count, so the bar drains from full to empty.
            progressBar.setMax(remainingSeconds);
            timerHandler.sendEmptyMessage(MSG_COUNT_DOWN);
        }

        // Views not yet instantiated get onShow from instantiateItem instead.
        if (isNewPosition && questionViews != null && questionViews[currentIndex] != null) {
            questionViews[currentIndex].onShow();
        }
    }

    /**
     * Copies answer, submit flag, degree and correctness from each created view into its
     * question's user answer. Questions whose page was never created keep their stored answer.
     */
    private void saveAnswers() {

        for (int i = 0; i < questionInfos.size(); i++) {
            if (questionViews[i] != null) {
                QUserAnswerEntity userAnswerEntity = questionInfos.get(i).getUserAnswer();
                userAnswerEntity.answer = questionViews[i].getUserAnswerString();
                userAnswerEntity.can_submit = questionViews[i].canSubmit();
                userAnswerEntity.degree = questionViews[i].getDegree();
                userAnswerEntity.if_right = questionViews[i].isRight() ? 1 : 0;
                questionInfos.get(i).setUserAnswer(userAnswerEntity);
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_back : {
                finish();
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first press only warns and arms the flag; the delayed runnable clears it again after
        // 2 seconds.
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

    public void onEventMainThread(QuestionEvent event) {
        switch (event.type) {
            case QUESTION_CHECK_ANSWER :
            case QUESTION_NEXT : {
                //判断非复合题
                if ((((QStateEntity) (event.data)).parentId).equals("-1")) {
                    // On the last page the event is retyped as a submit and dispatched again,
                    // reaching the QUESTION_SUBMIT branch with the same data.
                    if (currentIndex < viewPager.getAdapter().getCount() - 1) {
                        moveToQuestion(currentIndex + 1, false, true);
                    } else {
                        event.type = QuestionEvent.QuestionEventType.QUESTION_SUBMIT;
                        onEventMainThread(event);
                    }
                }

                break;
            }

            case QUESTION_SUBMIT : {

                if ((((QStateEntity) (event.data)).parentId).equals("-1")) {
                    submitPaper();
                }
                break;
            }

            case QUESTION_SUB_NEXT_DONE :
                // Remembers which sub-question of the current question was reached, so
                // instantiateItem can return to it with goToSubQuestion.
                final String question_guid = questionViews[currentIndex].getCurrentSubQuestionView().getQuestionInfo().question_guid;
                paper.sub_question_last_index.put(currentIndex, question_guid);
                break;
        }
    }

    /**
     * Stops the countdown first, so expiry cannot call submitPaper a second time, then pulls
     * answers out of the views before scoring.
     */
    private void submitPaper() {
        timerHandler.removeCallbacksAndMessages(null);
        saveAnswers();

        int totalScore = 0;
        int quesScore = 0;

        for (int i = 0; i < questionInfos.size(); i++) {
            QInfoEntity qInfoEntity = questionInfos.get(i);

            // Questions with classify 2 and sub-questions are scored per sub-question; any other
            // question counts as one item.
            if (qInfoEntity.classify == 2 && qInfoEntity.subQuestionList.size() > 0) {

                for (int j = 0; j < qInfoEntity.subQuestionList.size(); j++) {
                    qInfoEntity.subQuestionList.get(j).getUserAnswer().can_submit = true;

                    // Each item weighs degree + 1. Example: items of degree 0 and 2 give a total
                    // of 4; if only the first is right, quesScore is 1.
                    totalScore += qInfoEntity.subQuestionList.get(j).getUserAnswer().degree + 1;
                    if (qInfoEntity.subQuestionList.get(j).getUserAnswer().if_right == 1) {
                        quesScore += qInfoEntity.subQuestionList.get(j).getUserAnswer().degree + 1;

                    }
                }

            } else {
                qInfoEntity.getUserAnswer().can_submit = true;
                totalScore += qInfoEntity.getUserAnswer().degree + 1;
                if (qInfoEntity.getUserAnswer().if_right == 1) {
                    quesScore += qInfoEntity.getUserAnswer().degree + 1;
                }
            }
        }

        // Float division, then truncation: 1 of 4 gives 25, and 2 of 3 gives 66.
        score = (int) (((float) quesScore * 100) / totalScore);

        paper.score = score;
        handleFinish();
    }

    private void handleFinish() {

        CourseCatalogEntity next = null;
        switch (type) {
            case TYPE_WARM_UP :
                WarmUpActivity.start(this, course, catalog);
                finish();
                break;

            case TYPE_LEVEL_CHECK : {
                // 如果没及格怎么办
                if (score < catalog.standard_score / 100) {
                    executeLoadingCanStop(RequestFactory.create(306, course.course_id, catalog.catalog_id), this);
                    break;
                } else {

                    // Finds the current catalog in the course list and takes the entry after it.
                    // next stays null when the catalog is last or not in the list.
                    for (int i = 0; i < course.course_catalog_list.size(); i++) {
                        if (course.course_catalog_list.get(i).catalog_id == catalog.catalog_id) {
                            if (i < course.course_catalog_list.size() - 1) {
                                next = course.course_catalog_list.get(i + 1);
                            }
                        }
                    }
                    if (next != null) {
                        // Passing with a following catalog opens the rest screen for that catalog
                        // instead of requesting the record.
                        LevelCheckRestActivity.start(this, course, next);
                        finish();
                    } else {
                        // 及格了，但是没有下一个了
                        executeLoadingCanStop(RequestFactory.create(306, course.course_id, catalog.catalog_id), this);
                    }
                }

                break;
            }

            case TYPE_TEST_RESULT : {

                // Score is sent multiplied by 100. The type 198 response opens TestResultActivity.
                executeLoadingCanStop(RequestFactory.create(198, resource.module_id, score * 100, 0, resource.index), this);
                break;
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing stops the ticks but keeps remainingSeconds, so onResume can continue the count.
        if(timerHandler!=null)
            timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        AudioPlayer.getInstance().stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the questions load, remainingSeconds is still 0, so no tick runs against empty
        // state.
        if (remainingSeconds > 0) {
            timerHandler.sendEmptyMessage(MSG_COUNT_DOWN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared audio player and stops event delivery to this destroyed screen.
        AudioPlayer.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        if (response.isSuccess()) {
            // Requests arrive in the order 192, then 70, then 198 or 306, depending on the
            // handleFinish path.
            switch (request.getType()) {
                case 70 : {
                    final List questionList = (List) response.getData();
                    // The dialog stays up while the views are built; the callback hides it through
                    // OwnApplicationLike.runOnUIThread.
                    showLoadingDialog();
                    QuestionViewFactory.loadQuestions(this, questionList, new QuestionViewFactory.QuestionsCallback() {
                        @Override
                        public void onQuestionsLoaded(List<QInfoEntity> questions) {
                            // setupQuestions reads the questions from resource, so they must be
                            // stored here before it is called.
                            resource.qInfoEntities = questions;
                            OwnApplicationLike.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                }
                            });
                            setupQuestions();

                        }
                    });
                    break;
                }
                case 192 : {
                    List<CourseResourceEntity> resources = (List<CourseResourceEntity>) response.getData();
                    if (resources != null && !resources.isEmpty()) {
                        resource = resources.get(0);
                        // Pieces are separated by the same token used for the guids. Empty pieces
                        // become 0, which selects the default limit; any other piece must parse as
                        // an int.
                        String[] questiontimes = resource.question_time_limits.split("¥_");
                        if (questiontimes.length > 0) {
                            timeLimits = new int[questiontimes.length];

                            for (int i = 0; i < questiontimes.length; i++) {
                                if (!TextUtils.isEmpty(questiontimes[i]))
                                    timeLimits[i] = Integer.parseInt(questiontimes[i]);
                                else
                                    timeLimits[i] = 0;

                            }
                        }

                        List<String> questionGuids = Arrays.asList(resource.question_guids.split("¥_"));
                        if (!questionGuids.isEmpty()) {
                            executeLoadingCanStop(RequestFactory.create(70, questionGuids), this);
                        } else {
                            toast("题目数据错误");
                        }
                    }
                    break;
                }
                case 198 : {
                    CourseGoldEntity courseGoldEntity = (CourseGoldEntity) response.getData();
                    // Passes the returned gold entity and this catalog to the result screen, then
                    // closes the quiz.
                    TestResultActivity.start(context, courseGoldEntity, catalog);
                    finish();
                    break;
                }
                case 306 : {
                    // Opens the level result page for the returned level_id, clears the remembered
                    // catalog position, and posts update and status events for this catalog before
                    // closing.
                    CourseTestRecordEntity result = (CourseTestRecordEntity) response.getData();
                    String url = "https://school.example/stu-app/views/level-test-result/level-test-result.html?business_id=10&level_id=" + result.level_id;
                    CommonWebViewActivity.start(context, url, true);
                    PreferenceUtils.putInt(this, "key_course_last_position_id" + catalog.series_type + "_" + OwnApplicationLike.getUserId(), 0);
                    EventBus.getDefault().post(new CatalogUpdateEvent(null, null));
                    EventBus.getDefault().post(new CatalogStatusEvent(catalog.catalog_id, 2));
                    finish();
                    break;
                }
            }
        } else {
            toast(response.getMessage());
        }
    }

    @Override
    public void onFailure(Request request, String msg) {
        hideLoadingDialog();
        toast(msg);
    }

    private class QuestionPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Length comes from questionInfos.size() in setupQuestions, so pages and questions
            // line up by index.
            return questionViews.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the QuestionView itself.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the container but kept in questionViews, so revisiting the
            // page re-adds it with its answers intact.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            QStateEntity stateEntity = new QStateEntity();
            stateEntity.questionSchema = schema;
            stateEntity.isLast = (position == questionInfos.size() - 1);
            if (questionViews[position] == null) {
                QInfoEntity questionInfo = questionInfos.get(position);
                // Copies the resource's oral_coefficient onto the question before its view is
                // built.
                questionInfo.oral_coefficient = resource.oral_coefficient;
                QuestionView view = QuestionViewFactory.create(activity, questionInfo, stateEntity);

                // Restores any answer already held by the question entity into its new view.
                view.setUserAnswer(questionInfo.getUserAnswer());
                questionViews[position] = view;
                // 第一次进来的时候，我们手动触发一下当前view的显示
                if (currentIndex == position) {
                    view.onShow();
                }

                // Reopens the sub-question recorded by QUESTION_SUB_NEXT_DONE for this index.
                view.goToSubQuestion(paper.sub_question_last_index.get(position));
            }
            container.addView(questionViews[position]);
            return questionViews[position];
        }
    }
}
