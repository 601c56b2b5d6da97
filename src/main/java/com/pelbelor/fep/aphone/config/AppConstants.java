/*
 * Builds absolute file paths for downloaded videos and standard audios. Each file is named by its
 * resource id with a fixed extension, inside a folder per kind that dir finds and creates.
 */
package com.pelbelor.fep.aphone.config;

import android.content.Context;

import java.io.File;

import zhl.common.oauth.OauthApplicationLike;

/**
 * Local paths of downloaded resources. Files live under the app's external files directory, or
 * under its internal files directory when no external storage is available; each kind has its own
 * folder, created on first use.
 */
public class AppConstants {

    private static final String DIR_VIDEO       = "video";          // 视频
    private static final String DIR_EXAM_RECORD = "exam_record";    // 标准音频

    /**
     * Where the video of a resource is stored, for example .../files/video/12.mp4 for id 12.
     */
    public static String videoPath(int videoId) {
        return new File(dir(DIR_VIDEO), videoId + ".mp4").getAbsolutePath();
    }

    /**
     * Where a standard audio of a speaking lesson is stored, for example
     * .../files/exam_record/34.mp3 for id 34.
     */
    public static String examRecordPath(int audioId) {
        return new File(dir(DIR_EXAM_RECORD), audioId + ".mp3").getAbsolutePath();
    }

    private static File dir(String name) {
        Context context = OauthApplicationLike.getOauthApplicationContext();
        // getExternalFilesDir returns null when shared storage is unavailable. The root is chosen
        // again on every call, so the same id can map to a different path if storage comes or
        // goes.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        // Created on demand, so a caller can write the file straight to the returned path.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
