/*
 * Shows a level certificate whose name and description come from the CourseSignResultEntity passed
 * in the intent, and lets the user share it. The share button requests share content (request 27
 * with argument 17). It then appends the sign record id and its hash to the first entry's URL,
 * fills the title placeholders and opens a share dialog. A completed share sends request 405 with
 * the catalog id, and a reward of at least 100 units refreshes the user's gold and shows it in a
 * dialog.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.UMShareListener;
import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.dialog.GoldDialog;
import com.pelbelor.fep.aphone.dialog.ShareWXDialog;
import com.pelbelor.fep.aphone.entity.course.CourseSignResultEntity;
import com.pelbelor.fep.aphone.entity.course.SignShareRewardEntity;
import com.pelbelor.fep.aphone.util.statusbar.StatusBarUtil;
import com.pelbelor.qlyy.aphone.R;

import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;
import zhl.common.share.SocializeShareEntity;
import zhl.common.utils.HashUtils;

/**
 * @class describe 等级认证页
 */
public class LevelCertificationActivity extends BaseActivity implements RequestCallback {
    /**
     * Intent key that start uses to put the entity and initComponentValue uses to read it back.
     */
    private static final String EXTRA_CERTIFICATION = "LEVEL_CERTIFICATION";

    @ViewInject(R.id.iv_back)
    ImageView backView;
    @ViewInject(R.id.tv_name)
    TextView nameView;
    @ViewInject(R.id.tv_des)
    TextView desView;
    @ViewInject(R.id.btn_share)
    Button shareButton;

    CourseSignResultEntity signResult;

    public static void start(Context context, CourseSignResultEntity entity) {
        Intent intent = new Intent(context, LevelCertificationActivity.class);
        intent.putExtra(EXTRA_CERTIFICATION, entity);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, true);
        setContentView(R.layout.activity_level_certification);
        ViewUtils.inject(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        signResult = (CourseSignResultEntity) getIntent().getSerializableExtra(EXTRA_CERTIFICATION);

        nameView.setText(signResult.certificate_name);
        desView.setText(signResult.certificate_des);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_share:
                // Uses the stoppable loading variant; the result comes back to onSuccess as
                // request type 27.
                executeLoadingCanStop(RequestFactory.create(27, 17),
                        this);
                break;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // Hidden first for every response, because both request 27 and request 405 show it.
        hideLoadingDialog();
        if (response.isSuccess()) {
            switch (request.getType()) {
                case 27:
                    List<SocializeShareEntity> list = (List<SocializeShareEntity>) response.getData();
                    // Only the first returned share entry is used; an empty or missing list shows
                    // a retry message.
                    if (list != null && list.size() > 0) {
                        final SocializeShareEntity socializeShare = list.get(0);
                        try {
                            // The right-hand side is built before the assignment, so if hashing
                            // throws, the exception is printed and share_url keeps its original
                            // value.
                            socializeShare.share_url += "?business_id=10" +
                                    "&sign_record_id=" + signResult.sign_record_id +
                                    "&sign=" +
                                    HashUtils.hash("qlyy_sign_record_id:" + signResult.sign_record_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Null names become empty strings because String.replace throws on a null
                        // replacement.
                        socializeShare.title = socializeShare.title
                                .replace("{courseTypeName}", signResult.series_name == null ? "" : signResult.series_name)
                                .replace("{courseName}", signResult.course_title == null ? "" : signResult.course_title);
                        final ShareWXDialog shareDialog = new ShareWXDialog();
                        shareDialog.showShare(this, "每日首次分享后可获得10个智慧币奖励", socializeShare, new UMShareListener() {
                            @Override
                            public void onStart(com.umeng.socialize.bean.SHARE_MEDIA media) {
                            }

                            @Override
                            public void onResult(com.umeng.socialize.bean.SHARE_MEDIA media) {


                                // Runs only on a completed share; onError and onCancel do nothing,
                                // so no reward request is sent in those cases.
                                executeLoadingCanStop(RequestFactory.create(
                                        405, signResult.catalog_id),
                                        LevelCertificationActivity.this);

                                shareDialog.dismiss();
                            }

                            @Override
                            public void onError(com.umeng.socialize.bean.SHARE_MEDIA media, Throwable throwable) {

                            }

                            @Override
                            public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA media) {

                            }
                        });
                    } else {
                        toast("分享内容获取失败，请重试！");
                    }
                    break;
                case 405:
                    SignShareRewardEntity rewardEntity = (SignShareRewardEntity) response.getData();
                    // Gold is divided by 100 with integer division, so 250 shows as 2; anything
                    // below 100 gives 0 and no dialog appears.
                    if (rewardEntity != null && rewardEntity.gold / 100 > 0) {
                        UserManager.refreshGold(null);
                        GoldDialog goldDialog = new GoldDialog(this, "获得" + rewardEntity.gold / 100 + "智慧币");
                        goldDialog.show();
                    }
                    break;
            }
        } else {
            toast(response.getMessage());
        }
    }

    @Override
    public void onFailure(Request request, String errorMsg) {
        hideLoadingDialog();
        toast(errorMsg);
    }
}
