/*
 * Plays a course video stored on the device and reports completion. start passes a
 * CourseResourceEntity as the RESOURCE extra; initComponentValue reads it, shows its title and
 * calls startPlayback. startPlayback finds the file from the first content's video_id and starts
 * the player after 500 ms. The continue button stays hidden until onMediaComplete. Pressing it
 * either sends a type-198 request, whose success posts catalog events and reopens
 * StudyGuideActivity with the server's gold, or finishes directly, depending on the resource's
 * gold and homework fields. onPause releases all players, and onDestroy clears the saved progress
 * for the file.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.ResourceUpdateEvent;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseGoldEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.qlyy.aphone.R;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

public class VideoActivity extends BaseActivity implements JCVideoPlayer.OnMediaPlayerStatusChangedListener, RequestCallback {
    @ViewInject(R.id.tv_name)
    TextView nameText;
    @ViewInject(R.id.jc_video_player)
    JCVideoPlayerStandard videoPlayer;
    @ViewInject(R.id.btn_continue)
    Button continueButton;
    @ViewInject(R.id.tv_back)
    TextView backButton;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.tv_remark)
    TextView remarkText;


    /**
     * Null until initComponentValue runs, and stays null when the extra is missing, which
     * onDestroy checks for.
     */
    private CourseResourceEntity resource = null;

    public static void start(Activity activity, CourseResourceEntity resource) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("RESOURCE", resource);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity);
        ViewUtils.inject(this);
        // Values are set before events, so when the resource is missing finish() has already been
        // called, yet the listeners are still attached and the continue button hidden.
        initComponentValue();
        initComponentEvent();
    }

    @Override
    public void initComponentEvent() {
        continueButton.setOnClickListener(this);
        continueButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initComponentValue() {
        resource = (CourseResourceEntity) getIntent().getSerializableExtra("RESOURCE");

        if (resource == null) {
            finish();
            toast("视频资源出现问题");
            return;
        } else {
            nameText.setText(resource.title);
            // The title is shown in the title bar; nameText keeps its layout space but stays
            // invisible.
            nameText.setVisibility(View.INVISIBLE);
            titleText.setText(resource.title);
            startPlayback();
        }


    }

    private void startPlayback() {
        // A missing local file ends the screen with a toast before any player setup.
        if (!getVideoFile().exists()) {
            toast("视频资源出现问题");
            finish();
            return;
        }
        // Assumes content has at least one entry; getVideoFile reads the same first entry.
        remarkText.setText(resource.content.get(0).remark);
        videoPlayer.setUp(getVideoFile().getAbsolutePath(), 0, "");
        JCVideoPlayerManager.setIsSoundOff(false);
        videoPlayer.setOnMediaPlayerStatusChangedListener(this);
        // Playback starts 500 ms after setUp, through handler, and not directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.startVideo();
            }
        }, 500);
    }

    private File getVideoFile() {
        return new File(AppConstants.videoPath(resource.content.get(0).video_id));
    }

    @Override
    public void onBackPressed() {
        // Back leaves the activity only when the player library does not consume the press.
        if (!JCVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_continue:
                // Submits only when get_gold differs from gold; the visibility check keeps a
                // hidden button from submitting.
                if (continueButton.getVisibility() == View.VISIBLE && resource.get_gold != resource.gold) {
                    executeLoadingCanStop(RequestFactory.create(198, resource.module_id, 10000, 4, resource.index), VideoActivity.this);
                } else {
                    if (resource.homework_id != 0) {
                        // A score of -1 leaves the screen open with no event; any other score is
                        // set to 10000 and broadcast before the screen closes.
                        if (resource.score != -1) {
                            resource.score = 10000;
                            EventBus.getDefault().post(new ResourceUpdateEvent(resource));
                            finish();
                        }
                    } else {
                        // With no homework, the current get_gold is passed through unchanged.
                        returnWithGold(resource.get_gold);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void returnWithGold(int gold) {
        resource.get_gold = gold;
        StudyGuideActivity.start(this, resource, false);
        finish();
    }

    @Override
    public void onSuccess(Request request, Response response) {
        hideLoadingDialog();
        switch (request.getType()) {
            case 198:
                // An unsuccessful response only hides the dialog, so the button stays and the user
                // can retry.
                if (response.isSuccess()) {
                    CourseGoldEntity entity = (CourseGoldEntity) response.getData();
                    CourseCatalogEntity catalogEntity = new CourseCatalogEntity();
                    catalogEntity.catalog_id = resource.catalog_id;
                    catalogEntity.study_status = entity.catalog_study_status;
                    // The status event always carries 2. The update event carries the server's
                    // catalog_study_status on a minimal entity that holds only the id and status.
                    EventBus.getDefault().post(new CatalogStatusEvent(resource.catalog_id, 2));
                    EventBus.getDefault().post(new CatalogUpdateEvent(catalogEntity, null));
                    returnWithGold(entity.gold);
                }
                break;
        }
    }

    @Override
    public void onFailure(Request request, String errorInfo) {
        hideLoadingDialog();
        switch (request.getType()) {
            case 198:
                toast("提交结果失败，请重试");
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here stops playback whenever the activity leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because initComponentValue can finish with no resource, and getVideoFile reads
        // from the resource.
        if (resource != null) {
            JCUtils.clearSavedProgress(videoPlayer.getContext(), getVideoFile().getAbsolutePath());
        }
    }

    @Override
    public void onMediaStart() {

    }


    @Override
    public void onMediaPause() {

    }

    @Override
    public void onMediaResume() {

    }

    @Override
    public void onMediaComplete() {
        // The only place where the continue button becomes visible.
        continueButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaProgressChanged(int progress) {

    }
}
