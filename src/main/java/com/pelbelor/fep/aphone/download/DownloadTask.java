/*
 * Downloads a group's files one at a time on a shared pool of two threads, writing each to a .part
 * file and renaming it into place when it is complete. A static map keeps at most one task per
 * group, and starting a group again cancels the old task. Cancellation is a flag checked before
 * each file and after each read. It surfaces as CancelledException, so it unwinds through the same
 * cleanup as an I/O error. Each state or progress change calls the observer and posts a
 * DownloadEvent carrying the group id and state.
 */
package com.pelbelor.fep.aphone.download;

import com.pelbelor.fep.aphone.entity.ResourceFileEn;
import com.pelbelor.fep.aphone.event.DownloadEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import zhl.common.utils.LogUtil;

/**
 * The download of one group of files (e.g. a lesson's audios) over HTTP, each to its local path
 * (ResourceDownloader.getLocalPath), one after the other. Its state and progress (0 to 100) are
 * kept here under the group id until removed, and every change is posted as a DownloadEvent of
 * the group: LOADING while it runs, then SUCCESS, FAILURE or PAUSE (cancelled).
 */
public class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    private static final int TIMEOUT_MS = 15000;
    /**
     * With two threads, at most two groups download at once; the others wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Guarded by synchronizing on the map itself. Tasks are cancelled outside the lock.
     */
    private static final Map<Integer, DownloadTask> TASKS = new HashMap<>();

    /** Hears the task's changes on the worker thread (ResourceDownloader passes them on). */
    interface Observer {
        void onStateChanged(DownloadTask task);
    }

    private final int groupId;
    private final List<ResourceFileEn> files;
    private final Observer observer;
    /**
     * volatile because the worker writes state and progress while other threads read them.
     */
    private volatile DownloadEvent.DownloadState state = DownloadEvent.DownloadState.LOADING;
    private volatile int progress;
    private volatile boolean cancelled;

    private DownloadTask(int groupId, List<ResourceFileEn> files, Observer observer) {
        this.groupId = groupId;
        // Copied so that later changes to the caller's list do not affect the download.
        this.files = new ArrayList<>(files);
        this.observer = observer;
    }

    /** Starts downloading files as the task of groupId, in place of one the group had. */
    static DownloadTask start(int groupId, List<ResourceFileEn> files, Observer observer) {
        DownloadTask task = new DownloadTask(groupId, files, observer);
        DownloadTask old;
        synchronized (TASKS) {
            // The new task is registered before the old one is cancelled, so get never returns the
            // cancelled task.
            old = TASKS.put(groupId, task);
        }
        if (old != null) {
            old.cancel();
        }
        EXECUTOR.execute(task);
        return task;
    }

    /** The task of a group, or null when it has none (never started, or removed). */
    public static DownloadTask get(int groupId) {
        synchronized (TASKS) {
            return TASKS.get(groupId);
        }
    }

    /** Forgets the task of a group (a running one goes on). */
    public static void remove(int groupId) {
        synchronized (TASKS) {
            TASKS.remove(groupId);
        }
    }

    /** Cancels every running task and forgets them all. */
    public static void cancelAll() {
        List<DownloadTask> all;
        synchronized (TASKS) {
            all = new ArrayList<>(TASKS.values());
            TASKS.clear();
        }
        for (DownloadTask task : all) {
            task.cancel();
        }
    }

    public DownloadEvent.DownloadState getState() {
        return state;
    }

    /** 0 to 100. */
    public int getProgress() {
        return progress;
    }

    /** Stops the download; files not complete are not kept. The state becomes PAUSE. */
    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        // The first notice reports LOADING before any file is fetched.
        changed();
        try {
            for (int i = 0; i < files.size(); i++) {
                download(files.get(i), i);
            }
            progress = 100;
            state = DownloadEvent.DownloadState.SUCCESS;
        } catch (CancelledException e) {
            state = DownloadEvent.DownloadState.PAUSE;
        } catch (IOException e) {
            LogUtil.e(TAG, "download of group " + groupId + " failed: " + e);
            state = DownloadEvent.DownloadState.FAILURE;
        }
        changed();
    }

    private void download(ResourceFileEn file, int index) throws IOException {
        if (cancelled) {
            throw new CancelledException();
        }
        File target = new File(ResourceDownloader.getLocalPath(file.type, file.id, file.url));
        File part = new File(target.getPath() + ".part");
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(file.url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Any non-2xx status, such as 404 or 304, fails the whole group.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + file.url);
            }
            // Falls back to the file's declared size when the server sends no length. With
            // neither, progress moves only when a file completes.
            long total = conn.getContentLength() > 0 ? conn.getContentLength() : file.size;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) {
                        throw new CancelledException();
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Progress gives each file an equal share. With 4 files, half of the
                        // second file gives (1 + 0.5) * 100 / 4 = 37. Math.min caps a file at its
                        // share if more bytes arrive than expected.
                        setProgress((int) ((index + Math.min(1.0, done / (double) total)) * 100 / files.size()));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (cancelled) {
                throw new CancelledException();
            }
            // The target path is only ever written by renaming a fully written part file.
            if (!part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
            setProgress((index + 1) * 100 / files.size());
        } catch (IOException e) {
            // This also covers cancellation, since CancelledException is an IOException.
            part.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
    }

    private void setProgress(int value) {
        // Only changes are posted, so many small reads within one percent send no events.
        if (value != progress) {
            progress = value;
            changed();
        }
    }

    private void changed() {
        if (observer != null) {
            observer.onStateChanged(this);
        }
        EventBus.getDefault().post(new DownloadEvent(groupId, state));
    }

    private static class CancelledException extends IOException {
    }
}
