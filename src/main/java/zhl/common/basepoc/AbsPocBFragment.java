package zhl.common.basepoc;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zhl.common.request.Request;
import zhl.common.request.RequestCallback;
import zhl.common.request.RequestSender;

/**
 * The base of every fragment: sends requests whose answers are dropped once the fragment is
 * destroyed, shows the loading dialog and toasts.
 */
public class AbsPocBFragment extends Fragment implements View.OnClickListener {
    private static int loadingLayout;

    private final List<Request> requests = new ArrayList<>();
    private Dialog loadingDialog;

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
        if (request == null) {
            return;
        }
        synchronized (requests) {
            for (java.util.Iterator<Request> it = requests.iterator(); it.hasNext(); ) {
                if (it.next().isCompleted()) {
                    it.remove();
                }
            }
            requests.add(request);
        }
        RequestSender.send(request, callback);
    }

    /** Sends a request behind the loading dialog; cancelling the dialog drops the request. */
    public void executeLoadingRequest(final Request request, RequestCallback callback) {
        showLoadingDialog();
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
        executeRequest(request, callback);
    }

    public void showLoadingDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (loadingLayout != 0) {
                loadingDialog.setContentView(loadingLayout);
            }
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setOnCancelListener(null);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void toast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        synchronized (requests) {
            for (Request r : requests) {
                r.cancel();
            }
            requests.clear();
        }
        hideLoadingDialog();
        super.onDestroy();
    }
}
