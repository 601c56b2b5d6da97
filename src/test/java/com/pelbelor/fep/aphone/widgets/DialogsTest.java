/*
 * Robolectric tests that open each dialog fragment over a bare FragmentActivity, press its views
 * by id and check texts, visibility, toasts, listener calls and EventBus posts. The instance is
 * registered on the default EventBus for the length of each test, so every posted event lands in
 * events through onEvent, while dialog listeners write into got. show and click drain the main
 * looper after acting, so fragment transactions, dismissals and toasts have happened before an
 * assertion reads them. Audio plays through Robolectric's ShadowMediaPlayer, which has to be told
 * about a URL with playable before a dialog plays it.
 */
package com.pelbelor.fep.aphone.widgets;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.pelbelor.fep.aphone.activity.discover.CommonWebViewActivity;
import com.pelbelor.fep.aphone.dialog.*;
import com.pelbelor.fep.aphone.entity.ClassInfoEntity;
import com.pelbelor.fep.aphone.entity.HomeworkTeacherCommentEntity;
import com.pelbelor.fep.aphone.entity.course.TreasureBoxEntity;
import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;
import com.pelbelor.fep.aphone.event.*;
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
import zhl.common.utils.JsonHp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dialogs nothing in the tree opens yet, each shown over a plain activity as its newInstance/builder offers. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private FragmentActivity activity;
    /**
     * Every event posted on the default EventBus during a test, in posting order. Tests read it by
     * index, so an extra earlier post would shift what they check.
     */
    private final List<Object> events = new ArrayList<>();
    private final List<Object> got = new ArrayList<>();

    /**
     * greenrobot EventBus 2 finds subscriber methods by the name onEvent. With an Object
     * parameter, every posted event is delivered here on the posting thread, whatever its class,
     * so it is recorded before the click that posted it returns.
     */
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so a dialog fragment can be
        // committed onto it right away.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is a process-wide singleton, so a registration left behind would
        // keep feeding later events into this finished test's list.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the dialog and idles the main looper so the fragment transaction commits and the
     * dialog window exists before returning. The same object comes back typed, so calls read as
     * show(X.newInstance(...)).
     */
    private <T extends BaseDialogFragment> T show(T dialog) {
        dialog.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View view(BaseDialogFragment dialog, int id) {
        // Looks in the dialog's own window rather than the activity, since the dialog content is
        // not among the activity's views. getDialog() is null until the dialog is created, so this
        // only works after show.
        return dialog.getDialog().findViewById(id);
    }

    private static String text(BaseDialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(BaseDialogFragment dialog, int id) {
        // performClick runs the listener at once; the idle afterwards lets dismissals and anything
        // the listener posted to the main looper finish.
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean showing(BaseDialogFragment dialog) {
        // The null check makes a fragment with no dialog, as after dismissal, read as closed
        // instead of throwing.
        return dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private static void playable(String url) {
        // Registers media of 1000 ms with no preparation delay. ShadowMediaPlayer will not play a
        // data source it has no MediaInfo for, so a URL must be registered before a dialog plays
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void classRejectApplyRefusesAnEmptyReason() {
        ClassRejectApplyDialog d = show(ClassRejectApplyDialog.newInstance(content -> got.add(content)));
        // With et_msg empty, btn_go shows a toast and neither calls the listener nor closes the
        // dialog.
        click(d, R.id.btn_go);
        assertEquals("请填写拒绝的理由", ShadowToast.getTextOfLatestToast());
        assertTrue(got.isEmpty() && showing(d));
        // btn_reject2 writes a preset reason into et_msg and append adds to its end, so the
        // listener receives the preset followed by the typed words as one string.
        click(d, R.id.btn_reject2);
        ((EditText) view(d, R.id.et_msg)).append("请写真实姓名");
        click(d, R.id.btn_go);
        assertEquals(Arrays.asList("无法确认你的身份，请在申请的时候填写你的真实名字！请写真实姓名"), got);
        assertFalse(showing(d));
    }

    @Test
    public void commonSystemDialogShowsWhatItsBuilderSets() {
        // The first builder hides the positive button; tv_back keeps its default label and
        // dismisses on tap.
        CommonSystemDialog d = show(new CommonSystemDialog.CommonSystemDialogBuilder().setTitle("升级")
                .setContent("发现新版本").hidePositiveButton().create());
        assertEquals("升级|发现新版本|取消", text(d, R.id.title) + "|" + text(d, R.id.tv_content) + "|" + text(d, R.id.tv_back));
        assertEquals(View.GONE, view(d, R.id.tv_Continue).getVisibility());
        click(d, R.id.tv_back);
        assertFalse(showing(d));
        // Without setTitle the title falls back to a default, and the positive listener is called
        // while the dialog stays open.
        d = show(new CommonSystemDialog.CommonSystemDialogBuilder().setPositiveButton("立即升级", v -> got.add("ok"))
                .hideNegativeButton().create());
        assertEquals("提示|立即升级", text(d, R.id.title) + "|" + text(d, R.id.tv_Continue));
        assertEquals(View.GONE, view(d, R.id.tv_back).getVisibility());
        click(d, R.id.tv_Continue);
        assertTrue(got.equals(Arrays.asList("ok")) && showing(d));
    }

    @Test
    public void choiceDialogsReportTheButtonAndClose() {
        // k picks the first button of each dialog on the first pass and the second button on the
        // next. Each listener reports 0 for the back or cancel button and 1 for the other, and
        // every dialog closes either way.
        for (int k : new int[]{0, 1}) {
            DubbingExitDialog dub = show(DubbingExitDialog.newInstance("配音").setListener(action -> got.add("dub" + action)));
            click(dub, k == 0 ? R.id.tv_back : R.id.tv_Continue);
            PermissionDialog perm = show(PermissionDialog.newInstance("需要录音权限").setListener(buttonId -> got.add("perm" + buttonId)));
            assertEquals("需要录音权限", text(perm, R.id.tv_content));
            click(perm, k == 0 ? R.id.tv_back : R.id.tv_Continue);
            StudyGuideDialog guide = show(StudyGuideDialog.newInstance("还差一颗星").setListener(choice -> got.add("guide" + choice)));
            assertEquals("还差一颗星", text(guide, R.id.tv_alert));
            click(guide, k == 0 ? R.id.tv_cancel : R.id.tv_again);
            assertFalse(showing(dub) || showing(perm) || showing(guide));
        }
        // Worked: pass k = 0 adds dub0, perm0, guide0 and pass k = 1 the same with 1, in the order
        // the dialogs were shown.
        assertEquals(Arrays.asList("dub0", "perm0", "guide0", "dub1", "perm1", "guide1"), got);
    }

    /**
     * Types into et_teacher and taps btn_join. The result is whether the dialog is still open, so
     * true means the input was turned down.
     */
    private boolean enter(EnterInfoDialog d, String typed) {
        ((EditText) view(d, R.id.et_teacher)).setText(typed);
        click(d, R.id.btn_join);
        return showing(d);
    }

    @Test
    public void enterInfoConfirmsTheTeacherName() {
        ClassInfoEntity info = new ClassInfoEntity();
        info.teacher_name = "李红";
        info.class_id = 37;
        // TYPE_CONFIRM_JOIN shows the join-confirm title and button label and compares what is
        // typed with info.teacher_name.
        EnterInfoDialog d = show(EnterInfoDialog.newInstance(info, EnterInfoDialog.TYPE_CONFIRM_JOIN));
        assertEquals("填写信息|确认加入", text(d, R.id.tv_title) + "|" + text(d, R.id.btn_join));
        // A different name gets a toast, posts no event and keeps the dialog open.
        assertTrue(enter(d, "李明") && events.isEmpty());
        assertEquals("您输入的结果有误", ShadowToast.getTextOfLatestToast());
        // The right name padded with spaces is accepted, so input is trimmed before comparing. The
        // EnterInfoEvent then carries type 1 and the class_id, 37, as data.
        assertFalse(enter(d, " 李红 "));
        assertEquals("1 37", ((EnterInfoEvent) events.get(0)).type + " " + ((EnterInfoEvent) events.get(0)).data);
    }

    @Test
    public void enterInfoSearchTakesEightOrElevenCharacters() {
        // Worked: lengths 7 and 9 are turned down and leave their dialog open, while lengths 8 and
        // 11 are accepted. Each case shows a fresh dialog with no ClassInfoEntity.
        for (String typed : new String[]{"1234567", "123456789", "12345678", "13800138000"}) {
            boolean open = enter(show(EnterInfoDialog.newInstance(null, EnterInfoDialog.TYPE_SEARCH_CLASS)), typed);
            assertEquals(typed, typed.length() != 8 && typed.length() != 11, open);
        }
        // The latest toast is still the rejection of 123456789, so the accepted input after it
        // raises no toast of its own.
        assertEquals("您输入的班号或老师的手机号有误", ShadowToast.getTextOfLatestToast());
        // Only the accepted inputs post, each with type 0 and the typed text as data.
        assertEquals(2, events.size());
        assertEquals("0 12345678", ((EnterInfoEvent) events.get(0)).type + " " + ((EnterInfoEvent) events.get(0)).data);
        assertEquals("13800138000", ((EnterInfoEvent) events.get(1)).data);
    }

    @Test
    public void getVipOpensThePurchasePage() {
        GetVIPDialog d = show(GetVIPDialog.newInstance());
        click(d, R.id.tv_jump_detail);
        // getNextStartedActivity returns the intent the shadow recorded from the activity; null
        // here would mean the tap started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://student.shop.example/app/views/buy-course/buy-course.html", next.getStringExtra("URL"));
        assertFalse(showing(d));
    }

    /**
     * Builds a sentence whose Chinese text is its English text with a fixed prefix, so rows can be
     * matched. json is the scoring result and audio the recording URL.
     */
    private static LessonSentenceEntity sentence(String en, String json, String audio) {
        LessonSentenceEntity s = new LessonSentenceEntity();
        s.english_text = en;
        s.chinese_text = "中文" + en;
        s.last_yun_json = json;
        s.last_audio_url = audio;
        return s;
    }

    /**
     * Asks the adapter for a new row view rather than reading the ListView's children, so the
     * check does not depend on the list having been laid out.
     */
    private static String row(ListView lv, int i) {
        View row = lv.getAdapter().getView(i, null, lv);
        return ((TextView) row.findViewById(R.id.tv_en)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_cn)).getText()
                + "|" + ((TextView) row.findViewById(R.id.tv_score)).getText();
    }

    @Test
    public void lessonResultListsScoresPlaysAndRedoes() {
        playable("http://127.0.0.1/r1.wav");
        ArrayList<LessonSentenceEntity> sentences = new ArrayList<>(Arrays.asList(
                sentence("How are you ?", "{\"lines\":[{\"score\":80},{\"score\":91},{\"score\":95}]}", "http://127.0.0.1/r1.wav"),
                sentence("It is red .", null, "")));
        // One sentence and redo position -1, so tv_redo is not shown; isShown would also be false
        // if a parent were hidden.
        LessonResultDialog d = show(LessonResultDialog.newInstance(new ArrayList<>(sentences.subList(0, 1)), -1, LessonResultDialog.TYPE_RECITE));
        assertFalse(view(d, R.id.tv_redo).isShown());
        // the list refreshed with a sentence to redo
        d.updateSentences(sentences, 1);
        ListView lv = (ListView) view(d, R.id.lv_sentence);
        // Worked: the first sentence's line scores 80, 91 and 95 sum to 266, and 266 / 3 = 88.67
        // is shown as 88, so the average is truncated. A null scoring JSON shows 0.
        assertEquals("How are you ?|中文How are you ?|88分 It is red .|中文It is red .|0分", row(lv, 0) + " " + row(lv, 1));
        // updateSentences with position 1 gives tv_redo its redo label.
        assertEquals("重背", text(d, R.id.tv_redo));
        // Tapping row 0 plays that sentence's last_audio_url, the one registered with playable,
        // through the AudioPlayer singleton.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertTrue(AudioPlayer.getInstance().isPlaying());
        click(d, R.id.tv_redo);
        // The LessonRedoEvent carries type 2 for this TYPE_RECITE dialog and the redo position
        // passed to updateSentences, 1.
        assertEquals("2 1", ((LessonRedoEvent) events.get(0)).type + " " + ((LessonRedoEvent) events.get(0)).position);
        // AudioPlayer is one shared instance, so this checks that closing the dialog also stopped
        // the playback started above.
        assertFalse(showing(d) || AudioPlayer.getInstance().isPlaying());
        d = show(LessonResultDialog.newInstance(new ArrayList<>()));
        assertEquals("数据有误，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(showing(d));
    }

    @Test
    public void sexDialogChecksTheCurrentSexAndPostsTheOtherOne() {
        MeSexEditDialogFragment d = show(MeSexEditDialogFragment.newInstance("女"));
        // The current sex passed in decides which radio button starts checked.
        assertTrue(((CompoundButton) view(d, R.id.rb_sex_women)).isChecked());
        click(d, R.id.rb_sex_man);
        UpdateSexEvent e = (UpdateSexEvent) events.get(0);
        // Tapping rb_sex_man posts an UpdateSexEvent of type UPDATE_SEX with value 1, then closes
        // the dialog.
        assertEquals("UPDATE_SEX 1", e.type + " " + e.value);
        assertFalse(showing(d));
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
        SeekBar bar = (SeekBar) view(show(d), R.id.seekBar);
        for (int progress : new int[]{0, 50, 100}) {
            bar.setProgress(progress);
            // Calling onStopTrackingTouch by hand takes the place of the user lifting a finger.
            // Since the list holds exactly three speeds, setProgress alone reports nothing.
            d.onStopTrackingTouch(bar);
        }
        // Worked: progress 0, 50 and 100 give 0.5, 1.0 and 1.5, that is 0.5 + progress / 100 at
        // these points.
        assertEquals(Arrays.asList(0.5f, 1.0f, 1.5f), got);
    }

    @Test
    public void passIssueShowsItsThreeBoxStates() {
        // Each case holds box_status, before_status, the expected tv_content, the letters of the
        // visible icons (P pass, A again, O ok), and what the listener records after the first
        // visible icon is tapped. Worked: status 2 names unfinished_title, shows only the pass
        // icon, and reaches onPassQuestion(3), the unfinished_position.
        String[][] cases = {{"2", "0", "同学，【Unit 2】关卡还没有达到获得奖励的标准，快去闯关吧！", "P", "pass3"},
                {"1", "0", "获得水滴：* ×3", "AO", "again"}, {"1", "1", "同学，你之前已经获得过水滴：* ×3", "O", ""}};
        for (String[] c : cases) {
            // Gson accepts these unquoted keys and values because fromJson on a String reads
            // leniently.
            TreasureBoxEntity box = JsonHp.getGson().fromJson("{reward_name:水滴,reward_num:3,unfinished_title:'Unit 2',"
                    + "unfinished_position:3,box_status:" + c[0] + ",before_status:" + c[1] + "}", TreasureBoxEntity.class);
            // Cleared per case so the joined listener output belongs to this case alone.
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
            int[] ids = {R.id.iv_pass_ques, R.id.iv_again, R.id.iv_ok};
            String shown = "";
            for (int k = 0; k < 3; k++) {
                // Appends the letter of each visible icon in P, A, O order.
                shown += view(d, ids[k]).isShown() ? "PAO".charAt(k) : "";
            }
            assertEquals(c[3], shown);
            // Maps the first visible letter back to its icon id and taps it. In the third case
            // that is iv_ok, which reaches neither listener method.
            click(d, ids["PAO".indexOf(shown.charAt(0))]);
            assertEquals(c[4], String.join("", (List) got));
            assertFalse(showing(d));
        }
        // A null box gives a toast and a dialog that does not stay open.
        StudyGuidePassIssueDialog none = show(StudyGuidePassIssueDialog.newInstance(null));
        assertEquals("数据错误，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(showing(none));
    }

    @Test
    public void succeedJoinClassPostsTheShareEvent() {
        // The close icon dismisses without posting anything.
        click(show(SucceedJoinClassDialog.newInstance()), R.id.iv_close);
        assertTrue(events.isEmpty());
        SucceedJoinClassDialog d = show(SucceedJoinClassDialog.newInstance());
        click(d, R.id.btn_share);
        // btn_share posts the JoinClassEvent and closes the dialog too.
        assertTrue(events.get(0) instanceof JoinClassEvent && !showing(d));
    }

    @Test
    public void teacherHintShowsMessageAndCommentsAndPlaysAudio() {
        playable("http://127.0.0.1/c2.mp3");
        // One comment has text only and one has audio only, so each row shows just the part its
        // entry has.
        HomeworkTeacherCommentEntity text = new HomeworkTeacherCommentEntity(), audio = new HomeworkTeacherCommentEntity();
        text.content = "书写工整";
        audio.audio_url = "http://127.0.0.1/c2.mp3";
        TeacherHintMessageDialog d = show(TeacherHintMessageDialog.newInstance(new ArrayList<>(Arrays.asList(text, audio)), "按时完成作业"));
        assertEquals("按时完成作业", text(d, R.id.tv_message));
        assertTrue(view(d, R.id.tv_message_title).isShown() && view(d, R.id.tv_leave_msg).isShown());
        RecyclerView rv = (RecyclerView) view(d, R.id.rv_leave_msg);
        // Rows are read straight from the RecyclerView's children, so both must already be laid
        // out when show returns.
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        assertEquals("书写工整", ((TextView) first.findViewById(R.id.tv_comment_content)).getText().toString());
        assertFalse(first.findViewById(R.id.tv_comment_audio).isShown() || second.findViewById(R.id.tv_comment_content).isShown());
        // Tapping the audio row plays its audio_url, registered above with playable.
        second.findViewById(R.id.tv_comment_audio).performClick();
        assertTrue(AudioPlayer.getInstance().isPlaying());
        click(d, R.id.iv_close);
        assertFalse(showing(d) || AudioPlayer.getInstance().isPlaying());
        d = show(TeacherHintMessageDialog.newInstance(null, ""));
        // A null comment list and an empty message hide both section titles and the message view.
        assertFalse(view(d, R.id.tv_message_title).isShown() || view(d, R.id.tv_message).isShown() || view(d, R.id.tv_leave_msg).isShown());
    }
}
