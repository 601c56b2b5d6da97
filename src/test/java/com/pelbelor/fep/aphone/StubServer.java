/*
 * A JUnit rule shared by the Robolectric tests. Before each test it clears DensityHelper's static
 * click record, starts StubApiServer and routes all three ApiEndpoints base URLs to it. After each
 * test it stops the server, drains the request and download pools and drops the default EventBus.
 * Its static helpers handle waiting: waitUntil pumps the main looper until a condition holds,
 * settle waits on background threads without pumping, and data and signIn block in waitUntil until
 * their callback sets a flag.
 */
package com.pelbelor.fep.aphone;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelor.fep.aphone.config.UserManager;
import com.pelbelor.fep.aphone.download.DownloadTask;

import android.util.SparseArray;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;
import stubs.server.StubApiServer;
import stubs.signin.LocalSignIn;
import zhl.common.oauth.OauthApplicationLike;
import zhl.common.oauth.TokenEntity;
import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestManager;
import zhl.common.request.RequestSender;
import zhl.common.request.Response;
import zhl.common.utils.ApiEndpoints;
import zhl.common.utils.DensityHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub API server on a free loopback port and points the app at it through
 * ApiEndpoints' custom mode; signIn() signs the local account in as the app does.
 */
public class StubServer extends ExternalResource {
    /**
     * Set in before(); tests read its base URL and reach into its stored state by reflection.
     */
    public StubApiServer server;

    @Override
    protected void before() {
        ((SparseArray<?>) ReflectionHelpers.getStaticField(DensityHelper.class, "LAST_CLICKS")).clear();
        // Port 0 leaves the choice of a free port to the system; getBaseUrl then carries the port
        // that was chosen.
        server = StubApiServer.start(0);
        // Custom mode makes ApiEndpoints use the three custom URLs set below, all pointing at this
        // one server.
        ApiEndpoints.environment = ApiEndpoints.MODE_CUSTOM;
        ApiEndpoints.customHywUrl = server.getBaseUrl();
        ApiEndpoints.customEducationUrl = server.getBaseUrl();
        ApiEndpoints.customFileUrl = server.getBaseUrl();
    }

    /**
     * Stops the server, lets the requests and downloads still under way end within this test, and
     * gives the next test a fresh event bus (screens of this test stay registered on the old one).
     */
    @Override
    protected void after() {
        // The server is stopped before draining, so no new answers are produced; settle waits for
        // the threads, and the single looper idle that follows delivers whatever they posted while
        // this test's screens still exist.
        server.stop();
        settle();
        waitUntil(() -> true);
        // EventBus.getDefault creates a new instance when this field is null.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * Waits until the requests and downloads started so far have finished on their threads,
     * without delivering their answers.
     */
    public static void settle() {
        // Both pools are private statics read by reflection, so these names must match the fields
        // in RequestManager and DownloadTask.
        ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(RequestManager.class, "EXECUTOR");
        ThreadPoolExecutor downloads = ReflectionHelpers.getStaticField(DownloadTask.class, "EXECUTOR");
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms and fails after ten seconds; the main looper is never idled here, so
        // answers the threads post to it stay queued.
        while (busy(requests) || busy(downloads)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("requests or downloads still under way");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean busy(ThreadPoolExecutor executor) {
        // A pool counts as busy while a task runs or one is still queued.
        return executor.getActiveCount() > 0 || !executor.getQueue().isEmpty();
    }

    /**
     * Runs the app's local sign-in; on success it refreshes the user through UserManager and sets
     * the flag. The wait also needs OauthApplicationLike's user id to be non-zero. The
     * AssertionError in onFailure fails the test only when raised on the test thread; raised
     * elsewhere, waitUntil times out instead.
     */
    public void signIn() {
        final boolean[] done = {false};
        LocalSignIn.signIn(new LocalSignIn.Callback() {
            @Override
            public void onSignedIn(TokenEntity token) {
                UserManager.refreshUser();
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        });
        waitUntil(() -> done[0] && OauthApplicationLike.getUserId() != 0);
    }

    /** Sends one of the app's requests as the app does; fails unless it is answered with success. */
    public static Object data(Request request) {
        // Failures are kept in got as an AssertionError and thrown after the wait rather than
        // inside the callback, so they surface on the test thread. An answer whose isSuccess() is
        // false counts as a failure carrying the server's message.
        final Object[] got = {null};
        final boolean[] done = {false};
        RequestSender.send(request, new RequestCallback() {
            @Override
            public void onSuccess(Request r, Response response) {
                got[0] = response.isSuccess() ? response.getData() : new AssertionError(response.getMessage());
                done[0] = true;
            }

            @Override
            public void onFailure(Request r, String message) {
                got[0] = new AssertionError(message);
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        if (got[0] instanceof AssertionError) {
            throw (AssertionError) got[0];
        }
        return got[0];
    }

    /** The texts of the shown views of a screen, in layout order, joined by " | ". */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Each TextView with
     * text adds "text | ", so labels A and B give "A | B | ", ending with the separator.
     */
    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The condition is checked first: if it already holds, the method only idles once at the
        // end, which is why callers pass () -> true to drain the looper. Each round runs
        // everything queued on the main looper, then sleeps 20 ms so background threads can post.
        // The timeout AssertionError is an Error, not an Exception, so it passes the catch
        // unchanged; exceptions from the condition come back wrapped in an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
