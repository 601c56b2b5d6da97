/*
 * Keeps one registered downloader per group id in a static map, starts a DownloadTask for the
 * group's files and relays each state change of that task to the main thread. start() registers
 * the downloader, replacing any earlier one, and keeps its task. report() drops the registration
 * once that task leaves LOADING, but only if this downloader and task are still the current ones.
 * Downloaders with a callback hear LOADING as a start and then as progress, and hear the final
 * states as success, failure or cancellation.
 */
package com.pelbelor.fep.aphone.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelbelor.fep.aphone.config.AppConstants;
import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.event.DownloadEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zhl.common.base.BaseActivity;
import zhl.common.utils.HashUtils;

/**
 * Downloads the files of a group (a lesson's audios, a daily item's video) to their local paths.
 * Its progress reaches the caller either through the DownloadCallback it was made with, or, for a
 * downloader of getInstance, as DownloadEvents of the group read together with DownloadTask.get.
 */
public class ResourceDownloader {
    /** ResourceFileEn.type of an audio. */
    private static final int TYPE_AUDIO = 2;

    /**
     * Maps each group id to its current downloader; every access holds this map's lock, because
     * report() touches it from the main thread.
     */
    private static final Map<Integer, ResourceDownloader> INSTANCES = new HashMap<>();
    /**
     * report() is posted through this handler so that DownloadCallback methods run on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told on the main thread. */
    public interface DownloadCallback {
        void onProgress(int progress);

        void onDownloadStart();

        void onDownloadSuccess();

        void onDownloadFailed();

        void onDownloadCancelled();
    }

    private final int groupId;
    private final DownloadCallback callback;
    private List<ResourceFileEn> files;
    /**
     * Task of the last start(); report() ignores changes from every other task, so an earlier run
     * can no longer reach the callback.
     */
    private DownloadTask task;

    /** A downloader of files that reports to callback; start() starts it. */
    public ResourceDownloader(int groupId, Context context, ArrayList<ResourceFileEn> files, DownloadCallback callback) {
        this.groupId = groupId;
        this.files = files;
        this.callback = callback;
    }

    private ResourceDownloader(int groupId) {
        this.groupId = groupId;
        this.callback = null;
    }

    /** The downloader of a group: the one running for it, or a new one. */
    public static ResourceDownloader getInstance(int groupId) {
        synchronized (INSTANCES) {
            ResourceDownloader downloader = INSTANCES.get(groupId);
            if (downloader == null) {
                downloader = new ResourceDownloader(groupId);
                INSTANCES.put(groupId, downloader);
            }
            return downloader;
        }
    }

    /** Downloads files for the group; DownloadEvents of the group tell how it goes. */
    public void download(ArrayList<ResourceFileEn> files, BaseActivity activity) {
        this.files = files;
        start();
    }

    public void start() {
        synchronized (INSTANCES) {
            // From here on, getInstance returns this downloader, even over one already registered
            // for the group.
            INSTANCES.put(groupId, this);
        }
        task = DownloadTask.start(groupId, files, new DownloadTask.Observer() {
            private boolean started;

            @Override
            public void onStateChanged(final DownloadTask changed) {
                // Read now, on the observer's thread, so the posted report gets this change's
                // values and not what the task holds when the runnable runs.
                final DownloadEvent.DownloadState state = changed.getState();
                final int progress = changed.getProgress();
                final boolean first = !started;
                started = true;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        report(changed, state, progress, first);
                    }
                });
            }
        });
    }

    /** Stops this group's download; files not complete are not kept. */
    public void cancel() {
        if (task != null) {
            task.cancel();
        }
    }

    /** Stops every group's download. */
    public static void cancelAll() {
        List<ResourceDownloader> all;
        synchronized (INSTANCES) {
            // Copy and clear under the lock, then cancel outside it; the cleared map leaves
            // report() nothing to unregister.
            all = new ArrayList<>(INSTANCES.values());
            INSTANCES.clear();
        }
        for (ResourceDownloader downloader : all) {
            downloader.cancel();
        }
    }

    /**
     * Where a file is kept: an audio (type 2) with the standard audios, anything else with the
     * videos, named by its id, or by its URL when the id is 0.
     */
    public static String getLocalPath(int type, long id, String url) {
        String path = type == TYPE_AUDIO ? AppConstants.examRecordPath((int) id) : AppConstants.videoPath((int) id);
        if (id != 0) {
            return path;
        }
        // For id 0, keep the folder and extension of the AppConstants path and replace the base
        // name, so dir/n.ext becomes dir/<nameOf(url)>.ext; if the name has no dot, substring(-1)
        // throws.
        File byId = new File(path);
        String name = byId.getName();
        String extension = name.substring(name.lastIndexOf('.'));
        return new File(byId.getParentFile(), nameOf(url) + extension).getAbsolutePath();
    }

    private static String nameOf(String url) {
        try {
            // A null url becomes the text "null" and still gets a name; if hashing throws, "abc"
            // for example falls back to the hex of its hash 96354, which is "17862".
            return HashUtils.hash(String.valueOf(url));
        } catch (Exception e) {
            return Integer.toHexString(String.valueOf(url).hashCode());
        }
    }

    private void report(DownloadTask changed, DownloadEvent.DownloadState state, int progress, boolean first) {
        // Every state except LOADING ends the run; a newer start() or cancelAll() may already have
        // replaced or removed this entry.
        if (state != DownloadEvent.DownloadState.LOADING) {
            synchronized (INSTANCES) {
                if (INSTANCES.get(groupId) == this && task == changed) {
                    INSTANCES.remove(groupId);
                }
            }
        }
        if (callback == null || changed != task) {
            return;
        }
        switch (state) {
            case LOADING:
                // Only the first change becomes onDownloadStart, and its progress is not passed
                // on; if the first change is already final, onDownloadStart never comes.
                if (first) {
                    callback.onDownloadStart();
                } else {
                    callback.onProgress(progress);
                }
                break;
            case SUCCESS:
                callback.onDownloadSuccess();
                break;
            case FAILURE:
                callback.onDownloadFailed();
                break;
            case PAUSE:
                callback.onDownloadCancelled();
                break;
        }
    }
}
