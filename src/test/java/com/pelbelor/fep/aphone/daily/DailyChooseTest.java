package com.pelbelor.fep.aphone.daily;

import android.view.View;
import android.widget.TextView;

import com.pelbelor.fep.aphone.OwnApplicationLike;
import com.pelbelor.fep.aphone.activity.course.DailyChooseQuestionActivity;
import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.dialog.GoldDialog;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import zhl.common.request.RequestFactory;

import static com.pelbelor.fep.aphone.StubServer.texts;
import static com.pelbelor.fep.aphone.StubServer.waitUntil;
import static com.pelbelor.fep.aphone.daily.DailyStub.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyChooseTest {
    @Rule
    public DailyStub stub = new DailyStub();

    @Test
    public void choiceItemSubmitsItsAnswersAndReloads() {
        DailyChooseQuestionActivity a = DailyStub.open(DailyChooseQuestionActivity.class, true);
        View root = a.getWindow().getDecorView();
        TextView next = a.findViewById(R.id.btn_next);
        waitUntil(() -> new File(AppConstants.videoPath(801)).exists());
        System.out.println("SCREEN " + texts(a));
        assertTrue(texts(a).contains("【每日一练】谚语小测验"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.sdv_image).getVisibility());
        a.findViewById(R.id.ll_audio).performClick();
        waitUntil(() -> shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId() == R.drawable.ic_stop);
        a.findViewById(R.id.ll_audio).performClick();
        assertEquals(R.drawable.ic_play, shadowOf(((android.widget.ImageView) a.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
        assertFalse(next.isEnabled());
        view(root, "doctor").performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        assertFalse(next.isEnabled());
        view(root, "cat").performClick();
        assertEquals("提交", next.getText().toString());
        next.performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("GoldDialog") != null);
        System.out.println("GOLD " + ((TextView) ((GoldDialog) a.getSupportFragmentManager().findFragmentByTag("GoldDialog")).getDialog().findViewById(R.id.tv_gold)).getText());
        waitUntil(() -> a.findViewById(R.id.ll_user_answer).getVisibility() == View.VISIBLE);
        System.out.println("SCREEN " + texts(a));
        List<DailyEnglishUserResultEntity> kept = (List<DailyEnglishUserResultEntity>) DailyStub.send(RequestFactory.create(303, 801, 1));
        DailyEnglishUserResultEntity mine = kept.get(kept.size() - 1);
        System.out.println("KEPT " + mine.uid + " " + mine.score + " " + mine.remark);
    }
}
