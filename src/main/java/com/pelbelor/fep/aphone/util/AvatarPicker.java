/*
 * Lets the user pick an avatar from the camera or the gallery, shrinks it and uploads it as a
 * JPEG. showPicker starts the camera with requestCode or the gallery with requestCode + 1. The
 * host activity must forward both onRequestPermissionsResult and onActivityResult here, because
 * those are the only ways the flow goes on. A good result is scaled, handed to getPhoto and then
 * posted on a worker thread. The answer comes back on the main looper as uploadSuccess, or as a
 * toast when the upload fails. The activity, both request codes and the callback field are shared
 * by every step, so setCallback should come before showPicker.
 */
package com.pelbelor.fep.aphone.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelbelor.fep.aphone.entity.UploadAvatarEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zhl.common.basepoc.BasePocActivity;
import zhl.common.oauth.OauthApplicationLike;
import zhl.common.utils.ApiEndpoints;
import zhl.common.utils.JsonHp;

/**
 * Lets the user take a photo or choose one from the gallery for the avatar, and uploads it to the
 * file service (POST <file api>/upload?type=avatar, multipart). The screen passes its permission and activity
 * results on; the callback gets the picture, then the uploaded image's id and address.
 */
public class AvatarPicker {

    /** The longest side of the uploaded avatar, in pixels. */
    private static final int MAX_SIZE = 480;
    /**
     * Used as both the connect and the read timeout in post, so each phase of a stalled upload
     * gives up after 15 s and the failure is shown as a toast.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * uploadSuccess is posted to the main looper. The other methods run on whichever thread
     * handles the dialog click or the forwarded result. A failed upload reaches no method here,
     * only a toast.
     */
    public interface Callback {
        /** The picture was taken or chosen (uri is null for a camera photo). */
        void getPhoto(Bitmap bitmap, Uri uri);

        /** The picture was uploaded. */
        void uploadSuccess(Bitmap bitmap, UploadAvatarEntity entity);

        /** Nothing was picked. */
        void cancel();
    }

    /**
     * Serves as the context for the dialog, the permission check, the content resolver and the
     * toasts. It is also the activity that receives startActivityForResult, so its own callbacks
     * must forward here.
     */
    private final Activity activity;
    /** Used for the camera (and its permission); the gallery uses the next code. */
    private final int requestCode;
    /**
     * May stay null. Every call checks for null first, so a picker with no callback still picks
     * and uploads.
     */
    private Callback callback;

    /**
     * Reserves two codes: with requestCode 100, the camera and its permission use 100 and the
     * gallery uses 101. The host must not use either code for anything else.
     */
    public AvatarPicker(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * The posted upload result reads this field when it runs, so a callback set later still
     * receives an upload that is already in flight.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Asks where the picture comes from. */
    public void showPicker() {
        new AlertDialog.Builder(activity)
                .setTitle("修改头像")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera; any other index opens the gallery.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            choosePhoto();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .show();
    }

    private void takePhoto() {
        // Without the permission, the request goes out under requestCode.
        // onRequestPermissionsResult calls takePhoto again once the permission is granted, so the
        // flow resumes by itself.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        // Without EXTRA_OUTPUT the camera answers a small photo in the result's "data" extra,
        // which is enough for an avatar.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle the intent, startActivityForResult would throw
        // ActivityNotFoundException, so a toast is shown instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Toast.makeText(activity, "没有找到相机", Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    private void choosePhoto() {
        // Prefers picking from the MediaStore images. If no app handles that, it falls back to a
        // generic image chooser.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        // The separate code lets onActivityResult tell a gallery answer from a camera answer.
        activity.startActivityForResult(intent, requestCode + 1);
    }

    /**
     * Shares requestCode with the camera result without clashing, because permission results and
     * activity results arrive through different callbacks.
     */
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (code != requestCode) {
            return;
        }
        // An empty grantResults, which Android gives when the request is interrupted, counts as a
        // denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            Toast.makeText(activity, "使用相机需要您到设置中点击权限，相机，允许", Toast.LENGTH_LONG).show();
            cancel();
        }
    }

    public void onActivityResult(int code, int resultCode, Intent data) {
        // Ignores foreign codes, so the host may forward every result unfiltered.
        if (code != requestCode && code != requestCode + 1) {
            return;
        }
        // Covers the user backing out of the camera or the gallery. Either way the callback hears
        // cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            cancel();
            return;
        }
        Bitmap bitmap = null;
        Uri uri = null;
        if (code == requestCode) {
            // The camera puts its small photo as a Bitmap in the "data" extra. Anything else there
            // leaves bitmap null, and uri stays null for a camera photo.
            Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
            if (photo instanceof Bitmap) {
                bitmap = scale((Bitmap) photo);
            }
        } else {
            uri = data.getData();
            bitmap = uri == null ? null : decode(uri);
        }
        // Catches every failure on either path: a missing extra, a null uri, or decode returning
        // null.
        if (bitmap == null) {
            Toast.makeText(activity, "图片读取失败", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        if (callback != null) {
            callback.getPhoto(bitmap, uri);
        }
        // getPhoto comes first, so the screen can show the picture while the upload runs.
        upload(bitmap);
    }

    private void cancel() {
        if (callback != null) {
            callback.cancel();
        }
    }

    /** The chosen image, decoded at about MAX_SIZE on its longest side. */
    private Bitmap decode(Uri uri) {
        // Decodes in two passes. The first reads only the size; the second decodes with a sample
        // size. The stream is opened again for the second pass because the first one has consumed
        // it.
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // Doubles the sample while the halved longest side stays at or above MAX_SIZE. For
            // 4000x3000 the sample goes 2, 4, 8, then stops because 4000/16 = 250. That gives
            // about 500x375, which scale then brings to 480x360. If the size can't be read,
            // outWidth is -1 and the sample stays 1.
            int sample = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            // A null result means the content was not a decodable image.
            return bitmap == null ? null : scale(bitmap);
        } catch (Exception e) {
            // Any failure, such as a missing file, a refused permission or an I/O error, becomes
            // null. onActivityResult turns that null into a toast and cancel.
            return null;
        }
    }

    /**
     * Returns the same bitmap when it is already small enough. Otherwise it keeps the aspect
     * ratio: for 640x480 the ratio is 0.75, which gives 480x360.
     */
    private static Bitmap scale(Bitmap bitmap) {
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= MAX_SIZE) {
            return bitmap;
        }
        float ratio = (float) MAX_SIZE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
                Math.round(bitmap.getHeight() * ratio), true);
    }

    /**
     * Compressing and reading the token happen on the calling thread, before the worker starts.
     * Only the network call runs off the main thread.
     */
    private void upload(final Bitmap bitmap) {
        if (activity instanceof BasePocActivity) {
            ((BasePocActivity) activity).showLoadingDialog();
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 90 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] image = jpeg.toByteArray();
        final String token = OauthApplicationLike.getToken().access_token;
        // type=avatar makes the file service keep the upload as the user's avatar.
        final String url = ApiEndpoints.getFileApiUrl() + "/upload?type=avatar";
        // Created here so that the result handling always runs on the main thread, whatever thread
        // the request finished on.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadAvatarEntity entity = null;
                String error;
                try {
                    entity = post(url, token, image);
                    // A null entity gets the generic message. An exception passes its own message
                    // on, such as the status code or the envelope's msg from post.
                    error = entity == null ? "头像上传失败" : null;
                } catch (Exception e) {
                    error = e.getMessage() != null ? e.getMessage() : "头像上传失败";
                }
                final UploadAvatarEntity result = entity;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is hidden before the finishing check, so it is closed
                        // even when the result itself is dropped.
                        if (activity instanceof BasePocActivity) {
                            ((BasePocActivity) activity).hideLoadingDialog();
                        }
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (result != null) {
                            if (callback != null) {
                                callback.uploadSuccess(bitmap, result);
                            }
                        } else {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, "avatar-upload").start();
    }

    /** Posts the image as the "file" part of a multipart body; answers the envelope's data. */
    private static UploadAvatarEntity post(String url, String token, byte[] image) throws Exception {
        // The same boundary string is used in the Content-Type header and as the body's
        // delimiters. The current time makes it differ from call to call.
        String boundary = "----avatar" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // With no token, the request goes out without an Authorization header.
            if (token != null) {
                conn.setRequestProperty("Authorization", "bearer " + token);
            }
            OutputStream out = conn.getOutputStream();
            // The body is one part: the opening delimiter, the part headers, a blank line, the
            // JPEG bytes and then the closing delimiter ending in "--".
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"avatar.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            out.write(image);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            // Closing the stream finishes the request body before getResponseCode reads the
            // status.
            out.close();
            // Any status other than 200 becomes an exception whose message carries the code, and
            // upload shows that message as a toast.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("服务器错误(" + conn.getResponseCode() + ")");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The answer is an envelope with code, msg and data. Only code 0 is a success; any
            // other code throws msg, which upload shows.
            JsonObject envelope = new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
            if (envelope.get("code").getAsInt() != 0) {
                throw new Exception(envelope.get("msg").getAsString());
            }
            return JsonHp.getGson().fromJson(envelope.get("data"), UploadAvatarEntity.class);
        } finally {
            // Runs on every path, including the exceptions thrown above.
            conn.disconnect();
        }
    }
}
