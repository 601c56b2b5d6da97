/*
 * Intro screen for a course level test. It reads the CourseEntity from the intent, titles the page
 * with the series name, colours the header by series type, and asks the server (request 500) how
 * many users have finished the test. The start button opens LevelTestActivity and closes this
 * screen only when at least 90 days have passed since the last test; otherwise it shows a dialog
 * about the 90-day gap. The history link opens TestHistoryActivity for the same course.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.TrackedActivity;
import com.pelbelor.fep.aphone.dialog.CourseCenterDialog;
import com.pelbelor.fep.aphone.entity.course.CountEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import java.util.Locale;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * @class describe 课程测试
 */
public class LevelCheckActivity extends TrackedActivity implements RequestCallback {

    private static final String EXTRA_COURSE = "course";
    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.ll_topLayout)
    LinearLayout topLayout;
    @ViewInject(R.id.tv_level_check_button)
    TextView checkButton;
    @ViewInject(R.id.tv_already_count)
    TextView alreadyCountView;
    @ViewInject(R.id.tv_go_history_result)
    TextView historyButton;

    private CourseEntity course;
    /**
     * Set by updateTestAvailability and checked when the start button is clicked.
     */
    private boolean testAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openFullScreenModel();
        StatusBarUtil.setStatusBar(this, true);
        setContentView(R.layout.activity_level_check);
        ViewUtils.inject(this);
        // Must run before initComponentValue, which reads the course set in readCourse.
        readCourse();
        // When the extra is missing, readCourse has already called finish, so no listeners are
        // attached and no request is sent.
        if (course == null) return;
        initComponentEvent();
        initComponentValue();
    }

    public static void start(Context context, CourseEntity entity){
        Intent intent = new Intent(context, LevelCheckActivity.class);
        intent.putExtra(EXTRA_COURSE, entity);
        context.startActivity(intent);
    }

    /**
     * Besides reading the course, sets the title and header; series_type 41 selects the orange
     * header and every other value the blue one.
     */
    public void readCourse() {
        course = (CourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
        if (course == null) {
            toast("课程数据错误");
            finish();
            return;
        }
        titleView.setText(String.format(Locale.CHINESE,"%s测试", course.series_name));
        if (course.series_type == 41) {
            topLayout.setBackgroundResource(R.drawable.bg_level_test_top_orange);
        } else {
            topLayout.setBackgroundResource(R.drawable.bg_level_test_top_blue);
        }
    }

    @Override
    public void initComponentEvent() {
        super.initComponentEvent();
        backView.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        super.initComponentValue();
        // Runs before the request, so the button state is right while the count is still loading.
        updateTestAvailability();
        showLoadingDialog();
        execute(RequestFactory.create(500, course.course_id), this);
    }

    // 距上次测试满90天才可再次测试
    private void updateTestAvailability() {
        if (course != null) {
            // The difference is divided by 86,400, so both times are treated as seconds and
            // timeDiff is in days; a gap of 7,776,000 gives exactly 90.0, which passes.
            double timeDiff = (course.current_time - course.last_test_time) / 60.0 / 60.0 / 24.0;
            if (timeDiff >= 90) {
                testAvailable = true;
                checkButton.setBackgroundResource(R.drawable.bg_round_yellow_button);
                checkButton.setText("开始");
            } else {
                testAvailable = false;
                checkButton.setBackgroundResource(R.drawable.bg_round_gray_button_999);
                checkButton.setText("测试机会已经用完");
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_level_check_button:
                if (testAvailable){
                    // The test screen replaces this one, so leaving the test does not return here.
                    LevelTestActivity.start(this, course);
                    finish();
                }else {
                    CourseCenterDialog.newInstance("两次测试需间隔90天以上").show(this);
                }
                break;
            case R.id.tv_go_history_result:
                TestHistoryActivity.start(this, course);
                break;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        // Only request 500 is handled: the count is shown on success, otherwise the server
        // message.
        switch (request.getType()) {
            case 500:
                if (response.isSuccess()) {
                    CountEntity countEntity = (CountEntity) response.getData();
                    alreadyCountView.setText("已有" + countEntity.count + "人完成此测试");
                } else {
                    toast(response.getMessage());
                }
        }
    }

    @Override
    public void onFailure(Request request, String errorMsg) {
        hideLoadingDialog();
        toast(errorMsg);
    }
}
