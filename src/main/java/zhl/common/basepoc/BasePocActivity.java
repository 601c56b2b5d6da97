/*
 * Every screen keeps its own ScreenRequests. A static weak reference records which BasePocActivity
 * is resumed: onResume sets it, and onPause clears it only if it still points to this screen.
 * onCreate fills the protected context, activity and handler fields, so subclasses can use them
 * only after calling super.onCreate. onDestroy cancels all tracked requests and hides the dialog.
 */
package zhl.common.basepoc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;

/**
 * The base of every screen: sends requests whose answers are dropped once the screen is gone,
 * shows the loading dialog, toasts, and hands subclasses their context and main-thread handler.
 * Subclasses set their layout and then call initComponentEvent and initComponentValue.
 */
public class BasePocActivity extends FragmentActivity implements View.OnClickListener {
    private static int loadingLayout;
    /**
     * Weak, so a screen that is gone with no other resumed after it can still be garbage
     * collected.
     */
    private static WeakReference<BasePocActivity> resumed = new WeakReference<>(null);

    protected Context context;
    protected Activity activity;
    protected Handler handler;
    protected Handler uiHandler;

    private final ScreenRequests screenRequests = new ScreenRequests();

    /** The layout of the loading dialog of every screen. */
    public static void setLoadingLayout(int layoutRes) {
        loadingLayout = layoutRes;
    }

    /** The screen in front, or null. */
    public static BasePocActivity getResumedActivity() {
        return resumed.get();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // Bound to the looper of the thread running onCreate, the main thread. uiHandler is the
        // same object under a second name.
        handler = new Handler();
        uiHandler = handler;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = new WeakReference<>(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A newer screen may already have replaced the reference, so only this screen's own entry
        // is cleared.
        if (resumed.get() == this) {
            resumed.clear();
        }
    }

    /** Sets the listeners of the views. */
    public void initComponentEvent() {
    }

    /** Fills the views and starts the screen's requests. */
    public void initComponentValue() {
    }

    @Override
    public void onClick(View v) {
    }

    /** Sends a request; its answer reaches the callback only while this screen lives. */
    public void execute(Request request, RequestCallback callback) {
        screenRequests.send(request, callback);
    }

    /** Sends a request behind the loading dialog; cancelling the dialog drops the request. */
    public void executeLoadingCanStop(final Request request, RequestCallback callback) {
        // Order matters: showLoadingDialog resets the dialog to non-cancelable with no cancel
        // listener, and cancelWithDialog then opens it up for this request.
        showLoadingDialog();
        screenRequests.cancelWithDialog(request);
        execute(request, callback);
    }

    public void showLoadingDialog() {
        // A finishing screen gets no dialog shown.
        if (isFinishing()) {
            return;
        }
        // The dialog is built once per screen from the static layout and reused on later calls.
        screenRequests.showDialog(this, loadingLayout);
    }

    public void hideLoadingDialog() {
        screenRequests.hideDialog();
    }

    public void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        screenRequests.release();
        super.onDestroy();
    }
}
