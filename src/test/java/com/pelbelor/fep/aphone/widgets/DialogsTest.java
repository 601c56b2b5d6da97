package com.pelbelor.fep.aphone.widgets;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.dialog.ClassRejectApplyDialog;
import com.pelbelor.fep.aphone.dialog.CommonSystemDialog;
import com.pelbelor.fep.aphone.dialog.DubbingExitDialog;
import com.pelbelor.fep.aphone.dialog.EnterInfoDialog;
import com.pelbelor.fep.aphone.dialog.GetVIPDialog;
import com.pelbelor.fep.aphone.dialog.LessonResultDialog;
import com.pelbelor.fep.aphone.dialog.MeSexEditDialogFragment;
import com.pelbelor.fep.aphone.dialog.PermissionDialog;
import com.pelbelor.fep.aphone.dialog.SeekBarDialog;
import com.pelbelor.fep.aphone.dialog.StudyGuideDialog;
import com.pelbelor.fep.aphone.dialog.StudyGuidePassIssueDialog;
import com.pelbelor.fep.aphone.dialog.SucceedJoinClassDialog;
import com.pelbelor.fep.aphone.dialog.TeacherHintMessageDialog;
import com.pelbelor.fep.aphone.entity.ClassInfoEntity;
import com.pelbelor.fep.aphone.entity.HomeworkTeacherCommentEntity;
import com.pelbelor.fep.aphone.entity.course.TreasureBoxEntity;
import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;
import com.pelbelor.fep.aphone.event.EnterInfoEvent;
import com.pelbelor.fep.aphone.event.JoinClassEvent;
import com.pelbelor.fep.aphone.event.LessonRedoEvent;
import com.pelbelor.fep.aphone.event.UpdateSexEvent;
import com.pelbelor.fep.aphone.util.AudioPlayer;
import com.pelbelor.fep.aphone.util.media.MediaStateHolder;
import com.pelbelor.qlyy.aphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.base.BaseDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs nothing in the tree opens yet, each shown over a plain activity as its newInstance/builder offers. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private FragmentActivity activity;
    private final List<Object> events = new ArrayList<>();
    private final List<Object> got = new ArrayList<>();

    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private <T extends BaseDialogFragment> T show(T dialog) {
        dialog.show(activity);
        idle();
        return dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(BaseDialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static String text(BaseDialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(BaseDialogFragment dialog, int id) {
        view(dialog, id).performClick();
        idle();
    }

    private static boolean showing(BaseDialogFragment dialog) {
        return dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static void playable(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void classRejectApplyRefusesEmptyReason() {
        ClassRejectApplyDialog d = show(ClassRejectApplyDialog.newInstance(content -> got.add(content)));
        click(d, R.id.btn_go);
        assertEquals("请填写拒绝的理由", ShadowToast.getTextOfLatestToast());
        assertTrue(got.isEmpty() && showing(d));
        click(d, R.id.btn_reject2);
        assertTrue(view(d, R.id.btn_reject2).isSelected() && !view(d, R.id.btn_reject1).isSelected());
        ((EditText) view(d, R.id.et_msg)).append("请写真实姓名");
        click(d, R.id.btn_go);
        assertEquals(Arrays.asList("无法确认你的身份，请在申请的时候填写你的真实名字！请写真实姓名"), got);
        assertFalse(showing(d));
    }

    @Test
    public void commonSystemDialogShowsWhatItsBuilderSets() {
        CommonSystemDialog d = show(new CommonSystemDialog.CommonSystemDialogBuilder().setTitle("升级")
                .setContent("发现新版本").setPositiveButton("立即升级", v -> got.add("ok")).hidePositiveButton()
                .create());
        assertEquals("升级|发现新版本|取消", text(d, R.id.title) + "|" + text(d, R.id.tv_content) + "|" + text(d, R.id.tv_back));
        assertEquals(View.GONE, view(d, R.id.tv_Continue).getVisibility());
        click(d, R.id.tv_back);
        assertFalse(showing(d));

        d = show(new CommonSystemDialog.CommonSystemDialogBuilder().setPositiveButton("立即升级", v -> got.add("ok"))
                .hideNegativeButton().create());
        assertEquals("提示|立即升级", text(d, R.id.title) + "|" + text(d, R.id.tv_Continue));
        assertEquals(View.GONE, view(d, R.id.tv_back).getVisibility());
        click(d, R.id.tv_Continue);
        assertEquals(Arrays.asList("ok"), got);
        assertTrue(showing(d));
    }

    @Test
    public void choiceDialogsReportTheButtonAndClose() {
        for (int back : new int[]{0, 1}) {
            DubbingExitDialog dub = show(DubbingExitDialog.newInstance("配音").setListener(a -> got.add("dub" + a)));
            click(dub, back == 0 ? R.id.tv_back : R.id.tv_Continue);
            PermissionDialog perm = show(PermissionDialog.newInstance("需要录音权限").setListener(b -> got.add("perm" + b)));
            assertEquals("需要录音权限", text(perm, R.id.tv_content));
            click(perm, back == 0 ? R.id.tv_back : R.id.tv_Continue);
            StudyGuideDialog guide = show(StudyGuideDialog.newInstance("还差一颗星").setListener(c -> got.add("guide" + c)));
            assertEquals("还差一颗星", text(guide, R.id.tv_alert));
            click(guide, back == 0 ? R.id.tv_cancel : R.id.tv_again);
            assertFalse(showing(dub) || showing(perm) || showing(guide));
        }
        assertEquals(Arrays.asList("dub0", "perm0", "guide0", "dub1", "perm1", "guide1"), got);
    }

    private EnterInfoDialog enter(EnterInfoDialog d, String typed) {
        ((EditText) view(d, R.id.et_teacher)).setText(typed);
        click(d, R.id.btn_join);
        return d;
    }

    @Test
    public void enterInfoConfirmsTheTeacherName() {
        ClassInfoEntity info = new ClassInfoEntity();
        info.teacher_name = "李红";
        info.class_id = 37;
        EnterInfoDialog d = show(EnterInfoDialog.newInstance(info, EnterInfoDialog.TYPE_CONFIRM_JOIN));
        assertEquals("填写信息|确认加入", text(d, R.id.tv_title) + "|" + text(d, R.id.btn_join));
        enter(d, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        enter(d, "李明");
        assertEquals("您输入的结果有误", ShadowToast.getTextOfLatestToast());
        assertTrue(events.isEmpty() && showing(d));
        enter(d, " 李红 ");
        EnterInfoEvent e = (EnterInfoEvent) events.get(0);
        assertEquals("1 37", e.type + " " + e.data);
        assertFalse(showing(d));
    }

    @Test
    public void enterInfoSearchTakesEightOrElevenCharacters() {
        for (String typed : new String[]{"1234567", "123456789", "12345678", "13800138000"}) {
            EnterInfoDialog d = enter(show(EnterInfoDialog.newInstance(null, EnterInfoDialog.TYPE_SEARCH_CLASS)), typed);
            assertEquals(typed.length() == 8 || typed.length() == 11, !showing(d));
        }
        assertEquals("您输入的班号或老师的手机号有误", ShadowToast.getTextOfLatestToast());
        assertEquals(2, events.size());
        assertEquals("0 12345678", ((EnterInfoEvent) events.get(0)).type + " " + ((EnterInfoEvent) events.get(0)).data);
        assertEquals("13800138000", ((EnterInfoEvent) events.get(1)).data);
    }

    @Test
    public void getVipOpensThePurchasePage() {
        GetVIPDialog d = show(GetVIPDialog.newInstance());
        click(d, R.id.tv_jump_detail);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://student.shop.example/app/views/buy-course/buy-course.html", next.getStringExtra("URL"));
        assertFalse(showing(d));
        click(show(GetVIPDialog.newInstance()), R.id.iv_close);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static LessonSentenceEntity sentence(String en, String json, String audio) {
        LessonSentenceEntity s = new LessonSentenceEntity();
        s.english_text = en;
        s.chinese_text = "中文" + en;
        s.last_yun_json = json;
        s.last_audio_url = audio;
        return s;
    }

    @Test
    public void lessonResultListsScoresPlaysAndRedoes() {
        playable("http://127.0.0.1/r1.wav");
        ArrayList<LessonSentenceEntity> list = new ArrayList<>(Arrays.asList(
                sentence("How are you ?", "{\"lines\":[{\"score\":80},{\"score\":91},{\"score\":95}]}", "http://127.0.0.1/r1.wav"),
                sentence("It is red .", null, "")));
        LessonResultDialog d = show(LessonResultDialog.newInstance(list, 1, LessonResultDialog.TYPE_RECITE));
        ListView lv = (ListView) view(d, R.id.lv_sentence);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("How are you ?|中文How are you ?|88分", ((TextView) row.findViewById(R.id.tv_en)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_cn)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_score)).getText());
        assertEquals("0分", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_score)).getText().toString());
        assertEquals("重背", text(d, R.id.tv_redo));
        lv.performItemClick(row, 0, 0);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        click(d, R.id.tv_redo);
        LessonRedoEvent e = (LessonRedoEvent) events.get(0);
        assertEquals("2 1", e.type + " " + e.position);
        assertFalse(showing(d) || AudioPlayer.getInstance().isPlaying());

        d = show(LessonResultDialog.newInstance(new ArrayList<>()));
        assertEquals("数据有误，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(showing(d));
    }

    @Test
    public void sexDialogChecksTheCurrentSexAndPostsTheChosenOne() {
        MeSexEditDialogFragment d = show(MeSexEditDialogFragment.newInstance("男"));
        assertTrue(((CompoundButton) view(d, R.id.rb_sex_man)).isChecked());
        click(d, R.id.rb_sex_women);
        UpdateSexEvent e = (UpdateSexEvent) events.get(0);
        assertEquals(UpdateSexEvent.SexEventType.UPDATE_SEX + " 2", e.type + " " + e.value);
        assertFalse(showing(d));
        d = show(MeSexEditDialogFragment.newInstance("女"));
        assertTrue(((CompoundButton) view(d, R.id.rb_sex_women)).isChecked());
        click(d, R.id.rb_sex_man);
        assertEquals("1", ((UpdateSexEvent) events.get(1)).value);
    }

    @Test
    public void seekBarSetsTheSpeedFromHalfToOneAndAHalf() {
        SeekBarDialog d = SeekBarDialog.newInstance();
        d.setSpeedChangeListener(new MediaStateHolder() {
            @Override
            public void onSpeedChanged(float speed) {
                got.add(speed);
            }
        });
        show(d);
        SeekBar bar = (SeekBar) view(d, R.id.seekBar);
        assertEquals(50, bar.getProgress());
        for (int progress : new int[]{0, 50, 100}) {
            bar.setProgress(progress);
            d.onStopTrackingTouch(bar);
        }
        assertEquals(Arrays.asList(0.5f, 1.0f, 1.5f), got);
    }

    @Test
    public void passIssueShowsItsThreeBoxStates() {
        String[][] cases = {
                {"2", "0", "同学，【Unit 2】关卡还没有达到获得奖励的标准，快去闯关吧！", "pass", "pass3"},
                {"1", "0", "获得水滴：* ×3", "again ok", "again"},
                {"1", "1", "同学，你之前已经获得过水滴：* ×3", "ok", ""}};
        for (String[] c : cases) {
            TreasureBoxEntity box = new TreasureBoxEntity();
            box.box_status = Integer.parseInt(c[0]);
            box.before_status = Integer.parseInt(c[1]);
            box.reward_name = "水滴";
            box.reward_num = 3;
            box.unfinished_title = "Unit 2";
            box.unfinished_position = 3;
            got.clear();
            StudyGuidePassIssueDialog d = show(StudyGuidePassIssueDialog.newInstance(box)
                    .setListener(new StudyGuidePassIssueDialog.ResultListener() {
                        public void onPassQuestion(int position) {
                            got.add("pass" + position);
                        }

                        public void onAgain() {
                            got.add("again");
                        }
                    }));
            assertEquals(c[2], text(d, R.id.tv_content));
            String shown = "";
            int[] ids = {R.id.iv_pass_ques, R.id.iv_again, R.id.iv_ok};
            String[] names = {"pass", "again", "ok"};
            for (int k = 0; k < 3; k++) {
                shown += view(d, ids[k]).getVisibility() == View.VISIBLE ? (shown.isEmpty() ? "" : " ") + names[k] : "";
            }
            assertEquals(c[3], shown);
            click(d, ids[Arrays.asList(names).indexOf(c[3].split(" ")[0])]);
            assertEquals(c[4], got.isEmpty() ? "" : got.get(0));
            assertFalse(showing(d));
        }
    }

    @Test
    public void succeedJoinClassPostsTheShareEvent() {
        click(show(SucceedJoinClassDialog.newInstance()), R.id.iv_close);
        assertTrue(events.isEmpty());
        SucceedJoinClassDialog d = show(SucceedJoinClassDialog.newInstance());
        click(d, R.id.btn_share);
        assertTrue(events.get(0) instanceof JoinClassEvent);
        assertFalse(showing(d));
    }

    @Test
    public void teacherHintShowsMessageAndCommentsAndPlaysAudio() {
        playable("http://127.0.0.1/c2.mp3");
        HomeworkTeacherCommentEntity text = new HomeworkTeacherCommentEntity();
        text.content = "书写工整";
        HomeworkTeacherCommentEntity audio = new HomeworkTeacherCommentEntity();
        audio.audio_url = "http://127.0.0.1/c2.mp3";
        TeacherHintMessageDialog d = show(TeacherHintMessageDialog.newInstance(new ArrayList<>(Arrays.asList(text, audio)), "按时完成作业"));
        assertEquals("按时完成作业", text(d, R.id.tv_message));
        assertTrue(view(d, R.id.tv_message_title).isShown() && view(d, R.id.tv_leave_msg).isShown());
        RecyclerView rv = (RecyclerView) view(d, R.id.rv_leave_msg);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, 800);
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        assertEquals("书写工整", ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_comment_audio).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_comment_content).getVisibility());
        second.findViewById(R.id.tv_comment_audio).performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        click(d, R.id.iv_close);
        assertFalse(showing(d) || AudioPlayer.getInstance().isPlaying());

        d = show(TeacherHintMessageDialog.newInstance(null, ""));
        assertFalse(view(d, R.id.tv_message_title).isShown() || view(d, R.id.tv_message).isShown() || view(d, R.id.tv_leave_msg).isShown());
    }
}
