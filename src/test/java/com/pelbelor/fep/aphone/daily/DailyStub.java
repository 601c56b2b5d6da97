package com.pelbelor.fep.aphone.daily;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.qlyy.aphone.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.ZoneOffset;
import java.util.TimeZone;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestFactory;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server signed in, with the daily item of a chosen kind as today's (the server takes
 * its items in turn by the local date, so the default time zone picks the day); media players
 * play any source for 1.5 s (Robolectric decodes no media).
 */
public class DailyStub extends StubServer {
    private final TimeZone zone = TimeZone.getDefault();

    @Override
    protected void before() {
        super.before();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        signIn();
    }

    @Override
    protected void after() {
        TimeZone.setDefault(zone);
        super.after();
    }

    /** The app's request, answered: its data, or the failure message. */
    public static Object send(Request request) {
        Object[] got = {null};
        RequestSender.send(request, new RequestCallback() {
            public void onSuccess(Request r, Response response) {
                got[0] = response.isSuccess() ? response.getData() : response.getMessage();
            }

            public void onFailure(Request r, String message) {
                got[0] = message;
            }
        });
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    /** Makes a choice item (type 4) or a read-aloud item today's, and answers it as 408 does. */
    public static DailyEnglishEntity today(boolean choice) {
        for (int h = -12; h <= 14; h++) {
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(h)));
            DailyEnglishEntity e = (DailyEnglishEntity) send(RequestFactory.create(408));
            if ((e.type == 4) == choice) {
                return e;
            }
        }
        throw new AssertionError("no such item");
    }

    /** Today's item of that kind, opened as the study tab opens it (tap on its card). */
    public static <T extends Activity> T open(Class<T> screen, boolean choice) {
        DailyEnglishEntity item = today(choice);
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, new Intent()).setup().get();
        waitUntil(() -> texts(frame).contains("【" + item.type_name + "】" + item.title));
        frame.findViewById(R.id.cv_today_words).performClick();
        Intent intent = shadowOf(frame).getNextStartedActivity();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The shown view of a screen with this text. */
    public static TextView view(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = view(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
