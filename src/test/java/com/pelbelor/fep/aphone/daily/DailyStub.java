/*
 * Test fixture over StubServer for the daily items. today() walks whole-hour UTC offsets until
 * request 408 returns the wanted kind. submit() answers that item with request 412. open() starts
 * FrameActivity and follows the tap on the daily card into the item's screen. share(), tap() and
 * gold() drive the share sheet and the gold dialog, finding them by fragment tag. today() leaves
 * its chosen zone as the JVM default, later requests in the test keep using it, and after() puts
 * back the zone captured when the rule was built.
 */
package com.pelbelor.fep.aphone.daily;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelor.fep.aphone.StubServer;
import com.pelbelor.fep.aphone.activity.FrameActivity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishEntity;
import com.pelbelor.fep.aphone.entity.course.DailyEnglishUserResultEntity;
import com.pelbelor.qlyy.aphone.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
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
    /**
     * Captured when the rule is constructed, before any test changes the default zone, so after()
     * can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Override
    protected void before() {
        super.before();
        // Every source reports a duration of 1500 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Runs after super.before(), so the base fixture is already set up when the sign-in
        // request is sent.
        signIn();
    }

    @Override
    protected void after() {
        // The zone is restored before the base teardown runs.
        TimeZone.setDefault(zone);
        super.after();
    }

    /** The app's request, answered: its data, or the failure message. */
    public static Object send(Request request) {
        // A one-element array lets the anonymous callback store its result, because captured
        // locals must be effectively final.
        Object[] got = {null};
        RequestSender.send(request, new RequestCallback() {
            public void onSuccess(Request r, Response response) {
                // An unsuccessful response yields its message instead of its data. A caller that
                // casts the result to an entity, as today() does, then fails on the cast.
                got[0] = response.isSuccess() ? response.getData() : response.getMessage();
            }

            public void onFailure(Request r, String message) {
                got[0] = message;
            }
        });
        // The wait ends only once a non-null value has been stored.
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    /**
     * Makes a choice item (type 4) or a read-aloud item today's, in the zone where today is that
     * item's day and midnight is farthest, and answers it as 408 does.
     */
    public static DailyEnglishEntity today(boolean choice) {
        DailyEnglishEntity item = null;
        int zone = 0;
        // Starts at -1, so the first matching zone wins even at exact local midnight, where the
        // margin is 0.
        int margin = -1;
        // For each offset from -12 to +14 the default zone is set and today's item is fetched.
        // Among the zones with the wanted kind, the one kept is the one farthest from a midnight.
        // At 22:00 local the margin is min(79200, 7200) = 7200 s; at 12:00 it is 43200 s, so the
        // noon zone wins.
        for (int h = -12; h <= 14; h++) {
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(h)));
            DailyEnglishEntity e = (DailyEnglishEntity) send(RequestFactory.create(408));
            int second = LocalTime.now().toSecondOfDay();
            if ((e.type == 4) == choice && Math.min(second, 86400 - second) > margin) {
                item = e;
                zone = h;
                margin = Math.min(second, 86400 - second);
            }
        }
        // The chosen zone stays the default after this returns. If no zone matched, the item is
        // null and the zone is offset 0.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(zone)));
        return item;
    }

    /** Makes today's item of that kind answered, sent as its screen sends it (412). */
    public static void submit(boolean choice, int score, String... remarks) {
        DailyEnglishUserResultEntity result = new DailyEnglishUserResultEntity();
        result.score = score;
        result.remark = Arrays.asList(remarks);
        // Calls today() again, so submitting also sets the default zone.
        send(RequestFactory.create(412, today(choice).resource_id, result));
    }

    /** A choice question's answer as the choice screen keeps it in the result's remarks. */
    public static String remark(String guid, int option, boolean right) {
        // The JSON is built by concatenation, so guid must contain no quote characters.
        return "{\"question_guid\":\"" + guid + "\",\"answer\":[" + option + "],\"if_right\":" + (right ? 1 : 0) + ",\"can_submit\":true}";
    }

    /** Today's item of that kind, opened as the study tab opens it (tap on its card). */
    public static <T extends Activity> T open(Class<T> screen, boolean choice) {
        DailyEnglishEntity item = today(choice);
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, new Intent()).setup().get();
        // Waits until the card shows this item's type name in brackets followed by its title, so
        // the click lands on a card that already holds today's item.
        waitUntil(() -> texts(frame).contains("【" + item.type_name + "】" + item.title));
        frame.findViewById(R.id.cv_today_words).performClick();
        // Robolectric does not launch the started intent. The test takes it from the shadow and
        // builds the screen with it, so the screen receives the card's extras.
        Intent intent = shadowOf(frame).getNextStartedActivity();
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        waitUntil(() -> true);
        return opened;
    }

    /** The message of the gold dialog once it shows over the screen. */
    public static String gold(FragmentActivity screen) {
        // The dialog is added asynchronously after the reward, so the test polls for its tag
        // before reading its text.
        waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("GoldDialog") != null);
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("GoldDialog");
        return ((TextView) dialog.getDialog().findViewById(R.id.tv_gold)).getText().toString();
    }

    /** Taps the share button: the share sheet opens. */
    static void share(FragmentActivity a) {
        a.findViewById(R.id.tv_share).performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("ShareWXDialog") != null);
    }

    /** Taps a target of the open share sheet; answers the text handed to the system's share (or null). */
    static String tap(FragmentActivity a, int target) {
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("ShareWXDialog")).getDialog().findViewById(target).performClick();
        // The started activity is the chooser. Its EXTRA_INTENT holds the share intent whose text
        // is returned. When nothing was started, the method answers null.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        waitUntil(() -> true);
        return chooser == null ? null : chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The shown view of a screen with this text. */
    public static TextView view(View root, String text) {
        // Visibility is checked only on the node itself. Children of a hidden group are still
        // searched, and the first match in depth-first order wins.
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
