/*
 * Static helpers whose only shared state is the last click time per view id, kept for
 * isFastDoubleClick.
 */
package zhl.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers of the screens: sizes, text checks, messages, grouping.
 */
public class DensityHelper {
    private static final SparseArray<Long> LAST_CLICKS = new SparseArray<>();

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, int px) {
        // 100 px at density 2.75 is about 36.4, which rounds to 36.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Null, or a value whose text is empty, blank or "null". */
    public static boolean isEmpty(Object value) {
        String text = value == null ? null : value.toString();
        // The check is case-sensitive: "null" counts as empty and "NULL" does not, while "  "
        // does.
        return TextUtils.isEmpty(text) || text.trim().length() == 0 || "null".equals(text);
    }

    /** The host of a URL, as a cookie domain. */
    public static String getDomain(String url) {
        String host = Uri.parse(url).getHost();
        // A string with no host, such as a bare name without a scheme, comes back unchanged.
        return host == null ? url : host;
    }

    /** True when the same view was clicked less than ms milliseconds ago. */
    public static boolean isFastDoubleClick(int viewId, int ms) {
        long now = SystemClock.uptimeMillis();
        Long last = LAST_CLICKS.get(viewId);
        // Every click is stored, fast ones too, so each click is measured from the one just before
        // it; a view's first click is never fast.
        LAST_CLICKS.put(viewId, now);
        return last != null && now - last < ms;
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The list cut into consecutive groups of size items; the last may be shorter. */
    public static <T> List<List<T>> splitIntoGroups(List<T> list, int size) {
        List<List<T>> groups = new ArrayList<>();
        // size must be positive or i never advances. For example, 5 items in groups of 2 give
        // groups of 2, 2 and 1, each copied out of list.
        for (int i = 0; i < list.size(); i += size) {
            groups.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return groups;
    }
}
