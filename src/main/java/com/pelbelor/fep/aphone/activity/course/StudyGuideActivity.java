/*
 * Lists the resources of one catalog and opens the screen each one needs, first running any
 * download or question loading that screen depends on. readIntent takes the catalog from the
 * intent, request 192 fills the resources list, and ResourceAdapter draws that same list. The list
 * must therefore be replaced before notifyDataSetChanged. Clicks go through openResource, which
 * either starts a screen at once, downloads a video first (openVideo), or loads questions through
 * request 70 and QuestionViewFactory (loadQuestions, then openWithQuestions). EventBus events only
 * set needReload, and the list is fetched again on the next onResume or when a resource screen
 * comes back through onNewIntent.
 */
package com.pelbelor.fep.aphone.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.dialog.DownProgressDialog;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.entity.course.CourseCatalogEntity;
import com.pelbelor.fep.aphone.entity.course.CourseResourceEntity;
import com.pelbelor.fep.aphone.entity.course.MaterialEntity;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.event.CatalogStatusEvent;
import com.pelbelor.fep.aphone.event.CatalogUpdateEvent;
import com.pelbelor.fep.aphone.event.ResourceUpdateEvent;
import com.pelbelor.fep.aphone.ui.RequestLoadingView;
import com.pelbelor.fep.aphone.ui.normal.TextView;
import com.pelbelor.fep.aphone.util.question.QuestionViewFactory;
import com.pelbelor.qlyy.aphone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.Response;

/**
 * 学习指南: the resources of one catalog (request 192), each opening its screen by its module
 * (CourseResourceEntity.module_id):
 * <ul>
 * <li>1 动画 → VideoActivity (its video, content[0].video_id, is downloaded first to
 * AppConstants.videoPath, where VideoActivity plays it from)</li>
 * <li>2 单词 → WordsActivity</li>
 * <li>3 看图学 → WatchQueActivity</li>
 * <li>4 英语讲堂 → EnglishLectureHallActivity</li>
 * <li>5 练习 → ExamQuestionActivity, with its questions (question_guids, request 70)</li>
 * <li>6 测试 → TestQuestionActivity.startPractice with the catalog (it loads its own questions)</li>
 * <li>7 听后翻译 → LisTranslateActivity with the first of its questions (request 70)</li>
 * </ul>
 * The resource screens come back here through start(Context, CourseResourceEntity, boolean); the
 * list is reloaded when they report a study (CatalogStatusEvent, CatalogUpdateEvent,
 * ResourceUpdateEvent).
 */
public class StudyGuideActivity extends BaseActivity implements RequestCallback {
    /**
     * Intent extra keys. start(Context, CourseCatalogEntity) sets only EXTRA_CATALOG, while the
     * resource overload sets EXTRA_RESOURCE and EXTRA_AGAIN, and readIntent accepts either form.
     */
    private static final String EXTRA_CATALOG = "CATALOG";
    private static final String EXTRA_RESOURCE = "RESOURCE";
    private static final String EXTRA_AGAIN = "AGAIN";

    /**
     * The values of CourseResourceEntity.module_id that openResource switches on. Any other value
     * falls to its default toast.
     */
    private static final int MODULE_VIDEO = 1;
    private static final int MODULE_WORDS = 2;
    private static final int MODULE_WATCH = 3;
    private static final int MODULE_LECTURE = 4;
    private static final int MODULE_EXAM = 5;
    private static final int MODULE_TEST = 6;
    private static final int MODULE_LISTEN_TRANSLATE = 7;

    @ViewInject(R.id.tv_back)
    TextView backView;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.lv_resources)
    ListView resourceList;
    @ViewInject(R.id.rl_loading)
    RequestLoadingView loadingView;

    private CourseCatalogEntity catalog;
    /**
     * Starts empty so the adapter can count it before request 192 answers. onSuccess replaces the
     * reference, and it is never set to null.
     */
    private List<CourseResourceEntity> resources = new ArrayList<CourseResourceEntity>();
    private ResourceAdapter adapter;
    /** A resource to open again once the list is reloaded (start(..., true)). */
    private CourseResourceEntity againResource;
    /** The resource whose questions (request 70) are being loaded. */
    private CourseResourceEntity questionResource;
    /** A study was reported while this screen was behind: reload when it shows again. */
    private boolean needReload;
    /**
     * Both are non-null only while a video download runs. dismissDownload clears them, and
     * onDestroy cancels a download that is still running.
     */
    private DownProgressDialog downloadDialog;
    private ResourceDownloader downloader;

    /**
     * Opens the guide of a catalog.
     */
    public static void start(Context context, CourseCatalogEntity catalog) {
        Intent intent = new Intent(context, StudyGuideActivity.class);
        intent.putExtra(EXTRA_CATALOG, catalog);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, for example when the context is a Service or the application
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Back from a resource's screen to the guide of its catalog (the guide below it is brought
     * back, the screens above it close). again: the resource is opened again (a retry); false
     * shows the catalog's resources with the resource's new state.
     */
    public static void start(Context context, CourseResourceEntity resource, boolean again) {
        Intent intent = new Intent(context, StudyGuideActivity.class);
        intent.putExtra(EXTRA_RESOURCE, resource);
        intent.putExtra(EXTRA_AGAIN, again);
        // With an instance already in the task, these flags deliver the intent to its onNewIntent
        // instead of onCreate, so the retry or reload is handled there.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_guide_activity);
        // The views must be injected before initComponentEvent and readIntent touch them.
        // Registering with EventBus before the first load means no study report is missed while
        // that load is running.
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        initComponentEvent();
        initComponentValue();
    }

    @Override
    public void initComponentEvent() {
        backView.setOnClickListener(this);
        loadingView.setOnReloadListener(new RequestLoadingView.OnReloadListener() {
            @Override
            public void onReload() {
                loadResources();
            }
        });
        resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the resources field directly, which is the same list
                // ResourceAdapter counts, so the two stay in step.
                openResource(resources.get(position));
            }
        });
    }

    @Override
    public void initComponentValue() {
        adapter = new ResourceAdapter();
        // The adapter is set before readIntent, and when there is no catalog the screen finishes
        // without loading anything.
        resourceList.setAdapter(adapter);
        if (!readIntent(getIntent())) {
            toast("课程目录数据错误");
            finish();
            return;
        }
        loadResources();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newer intent, so later reads see this resource and
        // not the original catalog.
        setIntent(intent);
        if (readIntent(intent)) {
            // The list is loaded right here, so the pending reload flag is dropped to keep
            // onResume from sending request 192 a second time.
            needReload = false;
            loadResources();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needReload is set only by the event handlers. A report that arrives while the screen is
        // in front waits until the next resume.
        if (needReload) {
            needReload = false;
            loadResources();
        }
    }

    /** Takes the catalog (or the resource back from its screen); false when there is neither. */
    private boolean readIntent(Intent intent) {
        // A catalog extra always wins. Otherwise a returning resource keeps the current catalog
        // when the ids match, or builds a new one carrying only catalog_id and course_type.
        CourseCatalogEntity newCatalog = (CourseCatalogEntity) intent.getSerializableExtra(EXTRA_CATALOG);
        CourseResourceEntity resource = (CourseResourceEntity) intent.getSerializableExtra(EXTRA_RESOURCE);
        if (newCatalog != null) {
            catalog = newCatalog;
        } else if (resource != null && (catalog == null || catalog.catalog_id != resource.catalog_id)) {
            catalog = new CourseCatalogEntity();
            catalog.catalog_id = resource.catalog_id;
            catalog.course_type = resource.course_type;
        }
        if (catalog == null) {
            return false;
        }
        // The retry target is kept only for a resource intent with AGAIN true. Any other intent
        // clears it, so a stale retry is never reopened.
        againResource = resource != null && intent.getBooleanExtra(EXTRA_AGAIN, false) ? resource : null;
        titleView.setText(catalog.catalog_zh_text);
        return true;
    }

    private void loadResources() {
        loadingView.showLoading("正在加载学习内容，请稍候");
        // This needs a non-null catalog. Both callers run only after readIntent returned true, or
        // after it succeeded in onCreate for the reload button.
        execute(RequestFactory.create(192, catalog.catalog_id, catalog.course_type), this);
    }

    private void openResource(CourseResourceEntity resource) {
        switch (resource.module_id) {
            case MODULE_VIDEO:
                openVideo(resource);
                break;
            case MODULE_WORDS:
                WordsActivity.start(this, resource);
                break;
            case MODULE_WATCH:
                WatchQueActivity.start(this, resource);
                break;
            case MODULE_LECTURE:
                EnglishLectureHallActivity.start(this, resource);
                break;
            case MODULE_EXAM:
            // Both modules need their questions fetched first. openWithQuestions later tells them
            // apart by module_id.
            case MODULE_LISTEN_TRANSLATE:
                loadQuestions(resource);
                break;
            case MODULE_TEST:
                // The test screen gets the whole catalog rather than the clicked resource.
                TestQuestionActivity.startPractice(this, catalog);
                break;
            default:
                toast("暂不支持该学习内容");
                break;
        }
    }

    /** VideoActivity plays the video from its local file: it is downloaded first when missing. */
    private void openVideo(final CourseResourceEntity resource) {
        // Only the first entry of content is used: its video_id names the local file and its
        // video_url is the download source.
        if (resource.content == null || resource.content.isEmpty()) {
            toast("视频资源出现问题");
            return;
        }
        MaterialEntity material = resource.content.get(0);
        // When the file is already on disk, no network is needed and the video plays at once.
        if (new File(AppConstants.videoPath(material.video_id)).exists()) {
            VideoActivity.start(this, resource);
            return;
        }
        if (TextUtils.isEmpty(material.video_url)) {
            toast("视频资源出现问题");
            return;
        }
        // The download is described as a one-element list of ResourceFileEn, keyed by the same
        // video_id whose path was checked above.
        ResourceFileEn file = new ResourceFileEn();
        file.id = material.video_id;
        file.url = material.video_url;
        file.type = 3;
        ArrayList<ResourceFileEn> files = new ArrayList<ResourceFileEn>();
        files.add(file);

        downloadDialog = DownProgressDialog.newInstance("正在下载视频，请稍候");
        downloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key stops the download; the downloader then reports it cancelled.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (downloader != null) {
                        downloader.cancel();
                    }
                    return true;
                }
                // Returning true for every back event stops the dialog from closing itself on the
                // back key. Other keys are not consumed.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        downloadDialog.show(this);
        downloader = new ResourceDownloader(material.video_id, this, files, new ResourceDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // Progress updates reach the dialog stored in the field. dismissDownload is what
                // clears that field once the download ends.
                downloadDialog.setProgress(progress);
            }

            @Override
            public void onDownloadStart() {
                downloadDialog.setProgress(0);
            }

            @Override
            public void onDownloadSuccess() {
                // Every ending (success, failure, cancel) goes through dismissDownload first, so
                // the dialog closes and onDestroy no longer cancels a finished download.
                dismissDownload();
                VideoActivity.start(StudyGuideActivity.this, resource);
            }

            @Override
            public void onDownloadFailed() {
                dismissDownload();
                toast("下载资源失败，请检查您的网络");
            }

            @Override
            public void onDownloadCancelled() {
                dismissDownload();
                toast("下载已取消");
            }
        });
        // The downloader is assigned before start(), so a back press on the dialog can already
        // reach it.
        downloader.start();
    }

    private void dismissDownload() {
        downloader = null;
        if (downloadDialog != null) {
            // dismissAllowingStateLoss does not throw when the download ends after the activity
            // has saved its state.
            downloadDialog.dismissAllowingStateLoss();
            downloadDialog = null;
        }
    }

    /** The questions of a practice resource, by its question_guids ("¥_" between them). */
    private void loadQuestions(CourseResourceEntity resource) {
        // The guids are split on the literal separator and empty pieces are dropped. For example,
        // "g1¥_¥_g2" gives [g1, g2], and a null or all-empty value stops here with a toast.
        List<String> questionGuids = new ArrayList<String>();
        if (resource.question_guids != null) {
            for (String guid : Arrays.asList(resource.question_guids.split("¥_"))) {
                if (!TextUtils.isEmpty(guid)) {
                    questionGuids.add(guid);
                }
            }
        }
        if (questionGuids.isEmpty()) {
            toast("题目数据错误");
            return;
        }
        // Request 70 carries no resource, so the clicked one is remembered here for onSuccess. A
        // second click before the answer replaces it.
        questionResource = resource;
        executeLoadingCanStop(RequestFactory.create(70, questionGuids), this);
    }

    private void openWithQuestions(CourseResourceEntity resource, List<QInfoEntity> questions) {
        // The loaded questions are stored on the resource, which is how ExamQuestionActivity
        // receives them.
        resource.qInfoEntities = questions;
        if (resource.module_id == MODULE_LISTEN_TRANSLATE) {
            if (questions == null || questions.isEmpty()) {
                toast("没有找到题目，请重试");
                return;
            }
            // Listen-and-translate takes only the first loaded question, so an empty list is
            // refused just above.
            LisTranslateActivity.start(this, questions.get(0));
        } else {
            ExamQuestionActivity.start(this, resource);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events from reaching a destroyed screen. Cancelling ends a download
        // whose dialog and callbacks belong to this activity.
        EventBus.getDefault().unregister(this);
        if (downloader != null) {
            downloader.cancel();
        }
        super.onDestroy();
    }

    public void onEventMainThread(CatalogStatusEvent event) {
        // Events only mark the list as stale, and only for this catalog's id. The actual reload
        // happens in onResume or onNewIntent.
        if (catalog != null && event.catalogId == catalog.catalog_id) {
            needReload = true;
        }
    }

    public void onEventMainThread(CatalogUpdateEvent event) {
        if (catalog != null && event.currentCatalog != null && event.currentCatalog.catalog_id == catalog.catalog_id) {
            needReload = true;
        }
    }

    public void onEventMainThread(ResourceUpdateEvent event) {
        if (catalog != null && event.resource != null && event.resource.catalog_id == catalog.catalog_id) {
            needReload = true;
        }
    }

    @Override
    public void onSuccess(Request request, Response response) {
        // The loading dialog is hidden for every request type, both for the request 70 dialog
        // started by executeLoadingCanStop and for any other.
        hideLoadingDialog();
        switch (request.getType()) {
            case 192:
                if (response.isSuccess()) {
                    List<CourseResourceEntity> list = (List<CourseResourceEntity>) response.getData();
                    // A null data list becomes an empty list, so the adapter and later lookups
                    // never see null.
                    resources = list != null ? list : new ArrayList<CourseResourceEntity>();
                    adapter.notifyDataSetChanged();
                    loadingView.showResult(resources, "暂时没有学习内容哦");
                    if (againResource != null) {
                        CourseResourceEntity again = againResource;
                        // The retry target is cleared before it is opened, so a later reload
                        // cannot open it a second time.
                        againResource = null;
                        for (CourseResourceEntity r : resources) {
                            // The reloaded list holds new objects, so the resource is matched by
                            // index and not by reference. With no match, nothing is opened.
                            if (r.index == again.index) {
                                openResource(r);
                                break;
                            }
                        }
                    }
                } else {
                    // On failure the current list is passed along, so the loading view can show it
                    // instead of an empty page.
                    loadingView.showFailure(resources, response.getMessage());
                }
                break;
            case 70:
                if (!response.isSuccess()) {
                    // Clearing the pending resource on failure means a late success cannot open a
                    // screen for an old click.
                    questionResource = null;
                    toast(response.getMessage());
                } else if (questionResource != null) {
                    // The resource is captured in a local variable and the field cleared, because
                    // QuestionViewFactory calls back later and the field may by then belong to
                    // another click.
                    final CourseResourceEntity resource = questionResource;
                    questionResource = null;
                    List questionList = (List) response.getData();
                    if (questionList == null || questionList.isEmpty()) {
                        toast("没有找到题目，请重试");
                        break;
                    }
                    showLoadingDialog();
                    QuestionViewFactory.loadQuestions(this, questionList, new QuestionViewFactory.QuestionsCallback() {
                        @Override
                        public void onQuestionsLoaded(List<QInfoEntity> questions) {
                            hideLoadingDialog();
                            // The callback can arrive after the user has left. A finishing
                            // activity starts no new screen.
                            if (!isFinishing()) {
                                openWithQuestions(resource, questions);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Request request, String message) {
        hideLoadingDialog();
        switch (request.getType()) {
            case 192:
                loadingView.showFailure(resources, message);
                break;
            case 70:
                // Same as the unsuccessful response above: the pending resource is dropped and the
                // message shown.
                questionResource = null;
                toast(message);
                break;
            default:
                break;
        }
    }

    private class ResourceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return resources.size();
        }

        @Override
        public Object getItem(int position) {
            return resources.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, because the resources carry no stable id used
            // here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResourceHolder holder;
            // Rows are recycled. The holder is created once per inflated view and read back from
            // its tag afterwards.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.study_guide_item, parent, false);
                holder = new ResourceHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ResourceHolder) convertView.getTag();
            }
            CourseResourceEntity resource = resources.get(position);
            // Studied: a result was kept (score) or its gold was given (get_gold).
            boolean studied = resource.score > 0 || resource.get_gold > 0;
            holder.statusIcon.setImageResource(studied ? R.drawable.study_done_icon : R.drawable.unstudy_icon);
            holder.titleView.setText(resource.title);
            // Gold is kept x100: 200 is 2 coins.
            if (resource.gold / 100 > 0) {
                holder.goldView.setVisibility(View.VISIBLE);
                // get_gold picks the wording, "已获得" (gained) against "奖励" (reward), using the same
                // gold amount.
                holder.goldView.setText((resource.get_gold > 0 ? "已获得" : "奖励") + resource.gold / 100 + "智慧币");
            } else {
                holder.goldView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    private class ResourceHolder {
        ResourceHolder(View view) {
            // Injects the row's views into these fields, which requires the item layout to contain
            // all three ids.
            ViewUtils.inject(this, view);
        }

        @ViewInject(R.id.iv_status)
        ImageView statusIcon;

        @ViewInject(R.id.tv_resource_title)
        TextView titleView;

        @ViewInject(R.id.tv_resource_gold)
        TextView goldView;
    }
}
