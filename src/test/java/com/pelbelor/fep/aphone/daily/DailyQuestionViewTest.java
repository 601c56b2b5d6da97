/*
 * Tests DailyQuestionView alone inside a bare FragmentActivity, using question q-c1 fetched by
 * request 70. Tapping an option records its correctness on the entity's user answer and moves the
 * selection to that option. The next button, which is enabled only after a choice, posts a
 * QUESTION_NEXT QuestionEvent that carries the same entity.
 */
package com.pelbelor.fep.aphone.daily;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.event.QuestionEvent;
import com.pelbelor.fep.aphone.ui.dailyenglish.DailyQuestionView;
import com.pelbelor.qlyy.aphone.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import zhl.common.request.RequestFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DailyQuestionViewTest {
    @Rule
    public StubServer stub = new StubServer();

    /**
     * An EventBus subscriber that keeps only the most recent QuestionEvent.
     */
    public static class Events {
        QuestionEvent last;

        public void onEventMainThread(QuestionEvent event) {
            last = event;
        }
    }

    @Test
    public void showsTheOptionsAndReportsTheChoice() {
        stub.signIn();
        QInfoEntity info = ((List<QInfoEntity>) StubServer.data(RequestFactory.create(70, Collections.singletonList("q-c1")))).get(0);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DailyQuestionView view = new DailyQuestionView(activity);
        activity.setContentView(view);
        view.setData(info);
        assertTrue(StubServer.texts(activity).contains("“你好”用英语怎么说？ | Goodbye | Hello | Thank you"));
        assertFalse(view.findViewById(R.id.btn_next).isEnabled());
        ViewGroup options = view.findViewById(R.id.ll_arrows);
        options.getChildAt(0).performClick();
        // The first option is wrong and the second is right, so if_right goes from 0 to 1 as the
        // choice changes.
        assertEquals(0, info.getUserAnswer().if_right);
        options.getChildAt(1).performClick();
        assertTrue(options.getChildAt(1).isSelected() && !options.getChildAt(0).isSelected());
        assertEquals(1, info.getUserAnswer().if_right);
        Events events = new Events();
        // Registration covers only the click, so last holds the event from that click.
        EventBus.getDefault().register(events);
        view.findViewById(R.id.btn_next).performClick();
        EventBus.getDefault().unregister(events);
        assertEquals(QuestionEvent.QuestionEventType.QUESTION_NEXT, events.last.type);
        assertSame(info, events.last.data);
    }
}
