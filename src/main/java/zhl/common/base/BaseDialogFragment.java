/*
 * Adds to DialogFragment a show that checks the activity and picks its own tag, plus empty hooks
 * for subclasses to override. showWithoutActivity takes the activity from BasePocActivity's record
 * of the resumed screen.
 */
package zhl.common.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import zhl.common.basepoc.BasePocActivity;

/**
 * The base of every dialog: shown over an activity (or over the screen in front), with the same
 * initComponentEvent/initComponentValue/onClick shape as the screens.
 */
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    public void show(FragmentActivity activity) {
        // Without a live activity the dialog is simply not shown, and the caller is not told.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The tag is the subclass's simple name, so two instances of one dialog class share a tag.
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    /** Shows the dialog over the screen in front. */
    public void showWithoutActivity() {
        // Null when no BasePocActivity is resumed, and the null check in show turns that into a
        // no-op.
        show(BasePocActivity.getResumedActivity());
    }

    public void initComponentEvent() {
    }

    public void initComponentValue() {
    }

    @Override
    public void onClick(View v) {
    }

    public void toast(String message) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
