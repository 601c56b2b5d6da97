/*
 * Keeps a list of the requests sent for one screen, guarded by its own lock, and one lazily built
 * dialog. send prunes finished entries and records the new request before passing it to
 * RequestSender. release cancels and forgets all of them.
 */
package zhl.common.basepoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestSender;

/**
 * The requests and the loading dialog of one screen (an activity or a fragment): its requests'
 * answers are dropped once the screen is released, and cancelling the dialog drops the request
 * sent behind it.
 */
class ScreenRequests {
    private final List<Request> requests = new ArrayList<>();
    private Dialog loadingDialog;

    void send(Request request, RequestCallback callback) {
        if (request == null) {
            return;
        }
        synchronized (requests) {
            // Completed requests are dropped on each send, so the list holds only those that may
            // still need cancelling and does not grow with every request.
            for (Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
                if (it.next().isCompleted()) {
                    it.remove();
                }
            }
            // Added before RequestSender.send, so the request is tracked from the moment it goes
            // out.
            requests.add(request);
        }
        RequestSender.send(request, callback);
    }

    /** Lets the user cancel the shown dialog, which drops the request. */
    void cancelWithDialog(final Request request) {
        // Does nothing when no dialog has been built. The listener replaces any earlier one, so
        // only the latest request is tied to the dialog.
        if (loadingDialog != null) {
            loadingDialog.setCancelable(true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (request != null) {
                        request.cancel();
                    }
                }
            });
        }
    }

    void showDialog(Context context, int layout) {
        if (loadingDialog == null) {
            // Built with the context of the first call and reused afterwards. Layout 0 leaves it
            // with no content view.
            loadingDialog = new Dialog(context);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (layout != 0) {
                loadingDialog.setContentView(layout);
            }
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        // Each show starts non-cancelable with no listener, undoing cancelWithDialog from a
        // previous request.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Drops the answers of every request still under way and hides the dialog. */
    void release() {
        synchronized (requests) {
            // Cancels everything still listed, completed or not, then empties the list, so a
            // second release does nothing more.
            for (Request r : requests) {
                r.cancel();
            }
            requests.clear();
        }
        hideDialog();
    }
}
