/*
 * Shows the level-test records of one course, passed in through the launching intent. onCreate
 * injects the views and then calls initComponentValue. That method starts one request keyed on the
 * course id and builds an empty adapter with an empty-state view and a row click handler.
 * onSuccess later stores the returned list in records and hands the same list to the adapter. This
 * keeps row positions and click lookups aligned. Failures and unsuccessful responses only show a
 * toast.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.fep.aphone.entity.course.CourseTestRecordEntity;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * Implements RequestCallback so it can pass itself to executeLoadingCanStop, and the result comes
 * back through onSuccess or onFailure.
 */
public class TestHistoryActivity extends BaseActivity implements RequestCallback {

    @ViewInject(R.id.tv_back)
    TextView              backView;
    @ViewInject(R.id.rv_history)
    RecyclerView          historyList;
    private HistoryAdapter adapter;
    private CourseEntity          course;
    private List<CourseTestRecordEntity> records;


    /**
     * Same key is used to write the extra in start and to read it in initComponentValue.
     */
    private static final String EXTRA_COURSE = "course";

    /**
     * The course travels as a Serializable extra, so initComponentValue reads it back with
     * getSerializableExtra.
     */
    public static void start(Context context, CourseEntity course) {
        Intent intent = new Intent(context, TestHistoryActivity.class);
        intent.putExtra(EXTRA_COURSE, course);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true);
        // The layout must be set before ViewUtils.inject, because injection looks up the annotated
        // fields by id in this layout.
        setContentView(R.layout.activity_test_history);
        ViewUtils.inject(this);
        initComponentValue();
        initComponentEvent();
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, so other ids fall through with no
        // effect.
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void initComponentEvent() {
        backView.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        // The course extra is required, because course_id is read on the next statement.
        course = (CourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);

        executeLoadingCanStop(RequestFactory.create(502, course.course_id), this);

        // records is still null here. Rows arrive later through setNewData in onSuccess.
        adapter = new HistoryAdapter(records);
        // This view fills the list area whenever the adapter has no rows, both before the response
        // and after an empty one.
        adapter.setEmptyView(new EmptyView(this));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes into records, the list also given to setNewData, so the tapped
                // row and the level_id read here match.
                String url = "https://school.example/stu-app/views/level-test-result/level-test-result.html?business_id=10&level_id=" + records.get(position).level_id;
                CommonWebViewActivity.start(context, url, true);
            }
        });

        historyList.setLayoutManager(new LinearLayoutManager(context));
        historyList.setAdapter(adapter);
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        if (response.isSuccess()) {
            // The field is reassigned so the click handler reads the same list the adapter now
            // shows.
            records = (List<CourseTestRecordEntity>) response.getData();

            adapter.setNewData(records);

        } else {
            // On an unsuccessful response the list is left as it was and the server message is
            // shown.
            toast(response.getMessage());
        }
    }

    @Override
    public void onFailure(Request request, String msg) {
        hideLoadingDialog();
        toast(msg);
    }

    /**
     * Binds each record to one item_test_history row showing date, level name and level
     * description.
     */
    private class HistoryAdapter extends BaseQuickAdapter<CourseTestRecordEntity, BaseViewHolder> {
        public HistoryAdapter(@Nullable List<CourseTestRecordEntity> data) {
            super(R.layout.item_test_history, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CourseTestRecordEntity item) {
            Date date = new Date();
            // add_time is in seconds and is scaled to milliseconds. The long literal keeps the
            // product out of int range limits, for example 86400 becomes 86400000.
            date.setTime(item.add_time * 1000L);
            // A new formatter is built per bound row. It prints year-month-day in the device time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String time = format.format(date);

            String des = "评估结果：" + item.level_des;
            helper.setText(R.id.tv_date, time).
                    setText(R.id.tv_title, item.level_name)
                    .setText(R.id.tv_des, des);
        }
    }

    /**
     * Inflates the empty-state layout straight into this FrameLayout, with attach set to true.
     */
    private class EmptyView extends FrameLayout {

        public EmptyView(@NonNull Context context) {
            super(context);
            initView();
        }

        private void initView() {
            LayoutInflater.from(getContext()).inflate(R.layout.test_history_empty_view, this, true);
            Button testButton = (Button) findViewById(R.id.btn_test);
            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty-state button closes this screen and returns to the caller.
                    finish();
                }
            });
        }
    }
}
