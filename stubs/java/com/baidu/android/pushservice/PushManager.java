/* Stand-in for the Baidu push SDK (PushManager), which no registry serves: written from the app's
 * PushHelper, the only caller. There is no push service to reach: it keeps whether push work is
 * started, with which key, and the tags set, and delivers no message on its own. */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

    private static boolean started;
    private static String apiKey;
    private static final Set<String> TAGS = new LinkedHashSet<>();

    private PushManager() {
    }

    /** Binds the app to the push service with its key (loginType 0: API key). */
    public static synchronized void startWork(Context context, int loginType, String key) {
        started = true;
        apiKey = key;
    }

    /** Unbinds the app; it receives nothing until startWork again. Tags are kept. */
    public static synchronized void stopWork(Context context) {
        started = false;
    }

    /** Adds tags; messages sent to a tag reach the devices that set it. */
    public static synchronized void setTags(Context context, List<String> tags) {
        // Tags only go into this local set, whereas the Baidu SDK registers them with its push
        // server.
        TAGS.addAll(tags);
    }

    public static synchronized void delTags(Context context, List<String> tags) {
        TAGS.removeAll(tags);
    }
}
