/*
 * Gives fragments the same request and dialog behaviour as BasePocActivity, through its own
 * ScreenRequests instance. Requests are tracked from executeRequest until onDestroy cancels them
 * all, and the loading dialog is built on the fragment's current activity.
 */
package zhl.common.basepoc;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;


import zhl.common.request.Request;
import zhl.common.request.RequestCallback;

/**
 * The base of every fragment: sends requests whose answers are dropped once the fragment is
 * destroyed, shows the loading dialog and toasts.
 */
public class AbsPocBFragment extends Fragment implements View.OnClickListener {
    /**
     * Static and separate from BasePocActivity's value, so both must be set. 0 leaves the dialog
     * without content.
     */
    private static int loadingLayout;

    private final ScreenRequests screenRequests = new ScreenRequests();

    /** The layout of the loading dialog of every fragment. */
    public static void setLoadingLayout(int layoutRes) {
        loadingLayout = layoutRes;
    }

    public void initComponentEvent() {
    }

    public void initComponentValue() {
    }

    @Override
    public void onClick(View v) {
    }

    public void executeRequest(Request request, RequestCallback callback) {
        screenRequests.send(request, callback);
    }

    /** Sends a request behind the loading dialog; cancelling the dialog drops the request. */
    public void executeLoadingRequest(final Request request, RequestCallback callback) {
        showLoadingDialog();
        // Must follow showLoadingDialog, which makes the dialog non-cancelable again. If no dialog
        // has been built yet, because the activity was missing or finishing, the request runs with
        // no way to cancel it.
        screenRequests.cancelWithDialog(request);
        executeRequest(request, callback);
    }

    public void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        screenRequests.showDialog(getActivity(), loadingLayout);
    }

    public void hideLoadingDialog() {
        screenRequests.hideDialog();
    }

    public void toast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels every tracked request and hides the dialog before the fragment is torn down.
        screenRequests.release();
        super.onDestroy();
    }
}
