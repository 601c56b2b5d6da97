/*
 * Pre-test screen that receives a course and a catalog as intent extras and offers three actions:
 * back, start and retry. Start searches the course's catalog list and opens TestQuestionActivity
 * on the match with 1 as the last argument. Retry opens it on the catalog that was passed in, with
 * 0. Both actions close this screen.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseEntity;
import com.pelbelor.qlyy.aphone.R;

import zhl.common.base.BaseActivity;

public class WarmUpActivity extends BaseActivity
{
    private CourseEntity course;
    private CourseCatalogEntity catalog;
    public final static String EXTRA_COURSE = "COURSE";
    public final static String EXTRA_CATALOG = "CATALOG";

    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.btn_start)
    Button startButton;
    @ViewInject(R.id.btn_retry)
    Button retryButton;

    /**
     * Both entities travel as extras under EXTRA_COURSE and EXTRA_CATALOG, and initComponentValue
     * reads them back with getSerializableExtra under the same keys.
     */
    public static void start(Context context, CourseEntity course, CourseCatalogEntity catalog)
    {
        Intent intent = new Intent(context, WarmUpActivity.class);
        intent.putExtra(EXTRA_COURSE, course);
        intent.putExtra(EXTRA_CATALOG, catalog);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warm_up);

        // Fills the @ViewInject fields from the layout; it must run before initComponentEvent,
        // which dereferences them.
        ViewUtils.inject(this);

        initComponentEvent();
        initComponentValue();
    }

    @Override public void initComponentEvent()
    {
        backView.setOnClickListener(this);
        startButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }

    @Override public void initComponentValue()
    {
        course = (CourseEntity) getIntent().getSerializableExtra(EXTRA_COURSE);
        catalog = (CourseCatalogEntity) getIntent().getSerializableExtra(EXTRA_CATALOG);
    }

    @Override public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_start:
                // 查找第一个 catalog_type 为 3 的目录
                CourseCatalogEntity practice = null;
                // Only the first match is used because of the break; an empty list or one with no
                // match leaves practice null and shows the error toast.
                for (CourseCatalogEntity groupCatalog : course.course_catalog_list)
                {
                    if(groupCatalog.catalog_type == 3)
                    {
                        practice = groupCatalog;
                        break;
                    }
                }
                if (practice != null)
                {
                    TestQuestionActivity.start(this, course, practice, 1);
                    // Finishing after the start means pressing back from the test skips this
                    // screen.
                    finish();
                }
                else
                {
                    toast("课程目录数据错误");
                }
                break;

            case R.id.btn_retry:
                TestQuestionActivity.start(this, course, catalog, 0);
                finish();
                break;
            default:
                break;
        }
    }
}
