/*
 * Loads a spoken lesson's sentences and their standard audio, then opens the screen for the chosen
 * practice type. startLesson reads the sentences from LessonSentenceDao. If none are stored, it
 * fetches them with request 106 behind a stoppable loading dialog. Otherwise it uses the stored
 * copy at once and, when RequestRecord.isDue returns true, refreshes it in the background.
 * onSuccess normalizes the fetched text, carries recordings over, replaces the stored rows and, on
 * a first load, continues to the audio check. checkAndDownloadAudio queues each missing audio
 * file, and DownloadEvents received through EventBus drive the progress dialog, calling
 * enterByMode on success.
 */
package com.pelbelor.fep.aphone.util;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.pelbelor.fep.aphone.activity.study.SpokenChallengeSelfActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenEmigratedActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenPkActivity;
import com.pelbelor.fep.aphone.activity.study.SpokenPracticeActivity;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.dao.LessonSentenceDao;
import com.pelbelor.fep.aphone.dialog.DownProgressDialog;
import com.pelbelor.fep.aphone.download.DownloadTask;
import com.pelbelor.fep.aphone.download.ResourceDownloader;
import com.pelbelor.fep.aphone.event.DownloadEvent;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.entity.spoken.LessonEntity;
import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;
import com.pelbelor.fep.aphone.ui.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zhl.common.base.BaseActivity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;
import zhl.common.utils.DensityHelper;
import zhl.common.utils.NetworkUtils;

/**
 * 描述: 课后口语关卡进入器
 * 该类是单次使用，多次使用只能new
 */
public class SpokenLessonLoader implements RequestCallback
{
    //关卡id
    private int lessonId;
    //所属关卡
    private LessonEntity lesson;
    //进入关卡的方式
    private int practiceType = 1;//1练习, 2闯关, 3PK, 4自我挑战
    //挑战mode
    private int challengeMode = 1;
    //是否是从网络获取的content
    private boolean loadFromNetwork;
    //PK用的id
    private long pkId;

    /**
     * Set to null by release(); a request answered after that is ignored.
     */
    BaseActivity activity;
    private DownProgressDialog progressDialog;

    private SpokenLessonLoader()
    {

    }

    /**
     * 构造函数
     * @param activity activity
     */
    public SpokenLessonLoader(BaseActivity activity)
    {
        // Registration lets this instance receive DownloadEvents through onEventMainThread;
        // release is the only place that unregisters it.
        this();
        EventBus.getDefault().register(this);
        this.activity = activity;
    }

    /**
     * 释放资源
     */
    public void release(){
        progressDialog =  null;
        lesson = null;
        // After this, DownloadEvents no longer reach this instance.
        EventBus.getDefault().unregister(this);
        activity = null;
    }

    /**
     * 开始执行
     * @param lesson lesson
     * @param practiceType 进入关卡的方式
     */
    public void start(LessonEntity lesson, int practiceType){
        // Uses pkId 0 and the challengeMode already set, which is 1 unless startWithMode changed
        // it.
        startLesson(lesson, practiceType, 0);
    }

    /**
     * 开始后执行
     * @param lesson lesson
     * @param practiceType 进入关卡的方式
     * @param pkId PK用的id
     * @param challengeMode 挑战模式
     */
    public void startWithMode(LessonEntity lesson, int practiceType, long pkId,int challengeMode){
        // challengeMode stays on the instance and is read only when the practice type is 3.
        this.challengeMode = challengeMode;
        startLesson(lesson, practiceType, pkId);

    }

    /**
     * 开始后执行
     * @param lesson 关卡
     * @param practiceType 进入关卡的方式
     * @param pkId PK用的id
     */
    public void startLesson(LessonEntity lesson, int practiceType, long pkId)
    {
        this.lesson = lesson;
        // lesson must be non-null, and activity must still be set because both branches use it, so
        // this cannot be called after release.
        lessonId = lesson.lesson_id;
        this.practiceType = practiceType;
        this.pkId =pkId;
        List<LessonSentenceEntity> sentences = LessonSentenceDao.getInstance().queryByLessonId(lessonId);
        if (sentences == null || sentences.size() == 0)
        {
            // loadFromNetwork marks a first load: onSuccess then closes the download dialog and
            // runs the audio check, and onFailure offers a retry.
            loadFromNetwork = true;
            activity.executeLoadingCanStop(RequestFactory.create(106, lessonId), this);
        }
        else
        {
            if (RequestRecord.isDue(106, lessonId))
            {
                // Background refresh: the stored sentences are used right away and the response
                // only rewrites the database. Setting loadFromNetwork to false stops onSuccess
                // from starting a second audio check.
                loadFromNetwork = false;
                RequestSender.send(RequestFactory.create(106, lessonId), this);
                checkAndDownloadAudio(sentences, lessonId);
            }
            else
            {
                checkAndDownloadAudio(sentences, lessonId);
            }
        }
    }

    private void enterByMode()
    {
        // With no connection only a warning is shown; the lesson screen still opens.
        if (!NetworkUtils.isConnected(activity))
        {
            activity.toast("当前没有网络，不能够打分哦！");
        }

        // Practice types outside 1 to 4 open nothing.
        switch (practiceType)
        {
            case 1:
                SpokenPracticeActivity.start(activity, lessonId);
                break;
            case 2:
                SpokenEmigratedActivity.start(activity, lessonId);
                break;
            case 3:
                // Types 3 and 4 need a lesson with a nonzero star. With a null lesson the check is
                // skipped and the screen opens.
                if(lesson!=null&&lesson.star == 0)
                    activity.toast("本关你还没有完成闯关，需要先完成闯关才能PK哦");
                else
                    SpokenPkActivity.start(activity, pkId,lesson,challengeMode);
                break;
            case 4:
                if(lesson!=null&&lesson.star == 0)
                    activity.toast("本关你还没有完成闯关，需要先完成闯关才能挑战哦");
                else
                    SpokenChallengeSelfActivity.start(activity, lesson);
                break;
        }
    }

    private void checkAndDownloadAudio(List<LessonSentenceEntity> sentences, int lessonId)
    {
        ArrayList<ResourceFileEn> downloadingList = new ArrayList<>();
        for (LessonSentenceEntity item : sentences)
        {
            // A sentence counts as downloaded when a file exists at the path derived from its
            // standard_audio_id; missing ones are queued with their URL.
            String localUrl = AppConstants.examRecordPath(item.standard_audio_id);
            File checkFile = new File(localUrl);
            if (!checkFile.exists())
            {
                ResourceFileEn temp = new ResourceFileEn();
                temp.id = item.standard_audio_id;
                temp.url = item.standard_audio_url;
                temp.size = 0;
                temp.type = 2;

                downloadingList.add(temp);
            }
        }

        // If nothing is missing, the lesson opens at once and no dialog is shown.
        if (downloadingList.size() != 0)
        {
            showDownloadDialog();
            ResourceDownloader.getInstance(lessonId).download(downloadingList, activity);
        }
        else
        {
            dismissDownloadDialog();
            enterByMode();
        }
    }

    private void showDownloadDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new DownProgressDialog();
            // The listener is attached only once, when the dialog is first created. Back cancels
            // the download for lessonId and closes the dialog; returning true consumes the key so
            // the dialog's default back handling does not also run.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        ResourceDownloader.getInstance(lessonId).cancel();
                        progressDialog.dismiss();
                        return true;
                    }

                    return false;
                }
            });
        }
        progressDialog.show(activity);
    }

    private void dismissDownloadDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Called by EventBus on the main thread for each DownloadEvent. The event's fields are not
     * read: the state comes from the DownloadTask registered under lessonId. FAILURE, PAUSE and
     * SUCCESS remove that task, so later events find no task unless one is registered again.
     */
    public void onEventMainThread(DownloadEvent event)
    {
        DownloadTask task = DownloadTask.get(lessonId);
        if (task != null)
        {
            if (task.getState().equals(DownloadEvent.DownloadState.LOADING))
            {
                progressDialog.setProgress(task.getProgress());
            }
            else if (task.getState().equals(DownloadEvent.DownloadState.FAILURE))
            {
                DensityHelper.showMessage(activity, "下载资源失败，请检查您的网络");
                dismissDownloadDialog();
                DownloadTask.remove(lessonId);
            }
            else if (task.getState().equals(DownloadEvent.DownloadState.PAUSE))
            {
                activity.toast("下载已取消");
                DownloadTask.remove(lessonId);
            }
            else if (task.getState().equals(DownloadEvent.DownloadState.SUCCESS))
            {
                DownloadTask.remove(lessonId);
                // The bar is set to 100 before closing so it shows as complete.
                progressDialog.setProgress(100);
                dismissDownloadDialog();
                enterByMode();
            }
        }
    }

    /**
     * 规范化文本
     * @param en 文本
     */
    private void normalizeText(LessonSentenceEntity en)
    {
        // For example, "Hello ，world。" becomes "Hello, world.": full-width punctuation turns into
        // ASCII, a space is added after each mark, a space before . , ? ! ; is removed, and the
        // result is trimmed.
        en.english_text = en.english_text.replaceAll("[ ]+", " ");
        en.english_text = en.english_text.replace("，", ",").replace("。", ".").replace("！", "!").replace("？", "?").replace("：", ":");
        en.english_text = en.english_text.replace(".", ". ").replace(",", ", ").replace("?", "? ").replace("!", "! ").replace(":", ": ").replace(";", "; ");
        en.english_text = en.english_text.replace(" .", ".").replace(" ,", ",").replace(" ?", "?").replace(" !", "!").replace(" ;", ";");
        // A single pass is enough because step one leaves at most one space and the step above
        // adds one more; "Hi, there" becomes "Hi,  there" and then "Hi, there".
        en.english_text = en.english_text.replace("  ", " ");
        en.english_text = en.english_text.trim();

        // remark_text gets the same steps, plus joining " [2]" onto the preceding text before any
        // spacing is added.
        en.remark_text = en.remark_text.replaceAll("[ ]+", " ");
        en.remark_text = en.remark_text.replace(" [2]", "[2]");
        en.remark_text = en.remark_text.replace("，", ",").replace("。", ".").replace("！", "!").replace("？", "?").replace("：", ":");
        en.remark_text = en.remark_text.replace(".", ". ").replace(",", ", ").replace("?", "? ").replace("!", "! ").replace(":", ": ").replace(";", "; ");
        en.remark_text = en.remark_text.replace(" .", ".").replace(" ,", ",").replace(" ?", "?").replace(" !", "!").replace(" ;", ";");
        en.remark_text = en.remark_text.replace("  ", " ");
        en.remark_text = en.remark_text.trim();
    }

    @Override
    public void onSuccess(Request request, Response response)
    {
        if (activity == null)
        {
            return;
        }
        // The loading dialog closes on any response. The download dialog closes only on the first
        // load's: a background refresh leaves a download under way on screen.
        activity.hideLoadingDialog();
        if (loadFromNetwork)
        {
            dismissDownloadDialog();
        }
        // A failed response shows its message and leaves the stored sentences as they were.
        if (!response.isSuccess())
        {
            activity.toast(response.getMessage());
            return;
        }

        switch (request.getType())
        {
            case 106:
            {
                ArrayList<LessonSentenceEntity> list = (ArrayList<LessonSentenceEntity>) response.getData();
                if (list == null || list.size() == 0)
                {
                    DensityHelper.showMessage(activity, "本关暂未开放");
                }
                else
                {
                    for (LessonSentenceEntity item : list)
                    {
                        normalizeText(item);
                    }

                    // Stored rows are read again so that a recording survives the refresh.
                    // last_audio_path moves to a new sentence only when both sentence_id and
                    // last_score match: sentence 7 scored 80 before and after keeps its path,
                    // while a changed score drops it.
                    List<LessonSentenceEntity> dbList = LessonSentenceDao.getInstance().queryByLessonId(lessonId);
                    if (dbList != null && dbList.size() > 0)
                    {
                        for (LessonSentenceEntity newItem : list)
                        {
                            for (LessonSentenceEntity oldItem : dbList)
                            {
                                if (oldItem.sentence_id == newItem.sentence_id
                                        && oldItem.last_score == newItem.last_score)
                                {
                                    newItem.last_audio_path = oldItem.last_audio_path;
                                    break;
                                }
                            }
                        }

                    }
                    // All old rows are deleted and the whole new list is saved, so sentences
                    // missing from the response disappear from the database.
                    LessonSentenceDao.getInstance().deleteAll(dbList);
                    LessonSentenceDao.getInstance().saveAll(list);

                    // Only a first load goes on to the audio check; a refresh already ran it in
                    // startLesson.
                    if (loadFromNetwork)
                    {
                        checkAndDownloadAudio(list, lessonId);
                    }
                    // markRefreshed is reached only after a non-empty list has been saved.
                    RequestRecord.markRefreshed(106, lessonId);
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(Request request, String s)
    {
        if (activity == null)
        {
            return;
        }
        activity.hideLoadingDialog();
        // The retry dialog appears only for a first load. A failed background refresh shows
        // nothing, because the stored sentences are already in use.
        if (request.getType() == 106 && loadFromNetwork)
        {
            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setMessage("请求页面失败，是否重试");
            confirmDialog.setCancelable(false);
            confirmDialog.setPositiveButton("确定", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    confirmDialog.dismiss();
                    // The retry reuses this loader as the callback, and loadFromNetwork stays
                    // true.
                    activity.executeLoadingCanStop(RequestFactory.create(106, lessonId), SpokenLessonLoader.this);
                }
            });
            confirmDialog.setNegativeButton("取消", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }
}
