/*
 * Shows the outcome of a course test and reports it back before closing. start passes a
 * CourseGoldEntity and a CourseCatalogEntity as serializable extras, and initComponentValue reads
 * them back. refreshResultViews then picks one of two looks by whether the gold entity's
 * catalog_study_status is 2. Pressing continue either closes at once or first sends a type-404
 * request; both routes end in saveResultAndFinish, which writes the new status into the catalog
 * entity and posts three EventBus events. Rendering and the continue path use both extras without
 * null checks, so both must be present.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.CourseRefreshEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import java.util.Locale;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * 测试结果界面
 *
 */
public class TestResultActivity extends BaseActivity implements RequestCallback {

    /**
     * Extra keys shared by start and initComponentValue; a caller that builds its own Intent must
     * use the same keys.
     */
    public static final String GOLD_EXTRA="GOLD";
    public static final String CATALOG_EXTRA="CATALOG";

    @ViewInject(R.id.ll_bg)
    LinearLayout backgroundLayout;
    @ViewInject(R.id.tv_back)
    TextView backButton;
    @ViewInject(R.id.ll_result)
    LinearLayout resultLayout;
    @ViewInject(R.id.iv_robot)
    ImageView robotImage;
    @ViewInject(R.id.tv_score)
    TextView scoreText;
    @ViewInject(R.id.tv_gold)
    TextView goldText;
    @ViewInject(R.id.tv_goon)
    TextView goonButton;

    /**
     * Read once from the intent: goldEntity drives what the screen shows, and catalogEntity is
     * changed and broadcast when the screen closes.
     */
    private CourseGoldEntity goldEntity;
    private CourseCatalogEntity catalogEntity;

    public static void start(Context context, CourseGoldEntity entity, CourseCatalogEntity catalogEntity){
        Intent starter = new Intent(context, TestResultActivity.class);
        starter.putExtra(GOLD_EXTRA, entity);
        starter.putExtra(CATALOG_EXTRA,catalogEntity);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openFullScreenModel();
        StatusBarUtil.setStatusBar(this,true);
        setContentView(R.layout.activity_test_result);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backButton.setOnClickListener(this);
        goonButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        goldEntity= (CourseGoldEntity) getIntent().getSerializableExtra(GOLD_EXTRA);
        catalogEntity = (CourseCatalogEntity) getIntent().getSerializableExtra(CATALOG_EXTRA);
        refreshResultViews();
    }

    private void refreshResultViews() {
        // Status 2 selects the success drawables, an orange score and a visible gold reward; any
        // other value gets the fail look with the gold line hidden.
        if (2 == goldEntity.catalog_study_status) {
            backgroundLayout.setBackgroundResource(R.drawable.bg_test_success);
            resultLayout.setBackgroundResource(R.drawable.img_test_success);
            robotImage.setImageResource(R.drawable.img_robot_smile);

            scoreText.setTextColor(ContextCompat.getColor(this, R.color.orange_ff6724));
            goldText.setVisibility(View.VISIBLE);
            // The reward is divided by 100 with integer division, so catalog_reward_gold 350 shows
            // "+3".
            goldText.setText(String.format(Locale.CHINA, "+%d", goldEntity.catalog_reward_gold / 100));

            goonButton.setText("确定");
        } else {
            backgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.blue_ace9fc));
            resultLayout.setBackgroundResource(R.drawable.img_test_fail);
            robotImage.setImageResource(R.drawable.img_robot_cry);
            scoreText.setTextColor(ContextCompat.getColor(this, R.color.gray));
            goldText.setVisibility(View.GONE);

            goonButton.setText(getString(R.string.keep_learning));
        }
        showScore();

    }

    private void showScore(){
        // The score gets the same scaling: catalog_score 8550 becomes "85分".
        String score = String.format(Locale.CHINA, "%d分",goldEntity.catalog_score/100);
        SpannableString spString = new SpannableString(score);
        // The span runs from lastIndexOf("分") to the end, so it covers only the trailing 分
        // character and sets it to 26dp; the number keeps the TextView's own size.
        spString.setSpan(new AbsoluteSizeSpan(26, true), score.lastIndexOf("分"), score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreText.setText(spString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_goon:
                CourseSignResultEntity reEntity = new CourseSignResultEntity();
                // A catalog already at status 2 skips the request and closes with an empty result
                // entity.
                if (catalogEntity.study_status==2)
                    saveResultAndFinish(reEntity);
                else if (2 == goldEntity.catalog_study_status){
                    // The server's result entity reaches saveResultAndFinish through the type-404
                    // case in onSuccess.
                    executeLoadingCanStop(RequestFactory.create(404,catalogEntity.catalog_id),this);
                }else {
                    saveResultAndFinish(reEntity);
                }
                break;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // The loading dialog is hidden before branching, so it also closes on an unsuccessful
        // response, which only shows its message and keeps the screen open.
        hideLoadingDialog();
        if(response.isSuccess()){
            switch (request.getType()) {
                case 404:
                    saveResultAndFinish((CourseSignResultEntity) response.getData());
                    break;
            }
        }else {
            toast(response.getMessage());
        }
    }

    private void saveResultAndFinish(CourseSignResultEntity reEntity){
        // The status is copied before the events are posted, so subscribers receive the updated
        // entity. The timestamp is in seconds, e.g. 12345678 ms becomes 12345.
        catalogEntity.study_status = goldEntity.catalog_study_status;
        catalogEntity.last_modify_time = System.currentTimeMillis() / 1000;
        EventBus.getDefault().post(new CourseRefreshEvent());
        /* 通知一下学习状态改变了 更新数据使用 */
        EventBus.getDefault().post(new CatalogUpdateEvent(catalogEntity,reEntity));
        EventBus.getDefault().post(new CatalogStatusEvent(catalogEntity.catalog_id, catalogEntity.study_status));
        finish();
    }

    @Override
    public void onFailure(Request request, String errorInfo) {
        // A request failure only shows a toast and leaves the screen open, so continue can be
        // pressed again.
        hideLoadingDialog();
        toast(errorInfo);
    }
}
