/* Stand-in for the maker's sign-in service client, which cannot be had: it signs in the one local
 * account (the account of the stub API server's seed, stubs/data/seed.json) with the OAuth
 * password grant at ApiEndpoints.getOauthTokenUrl(), and keeps the token it is given with
 * OauthApplicationLike.saveToken, as the client does. */
package stubs.signin;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import zhl.common.oauth.OauthApplicationLike;
import zhl.common.oauth.TokenEntity;
import zhl.common.utils.ApiEndpoints;
import zhl.common.utils.JsonHp;

/**
 * Signs in the one local account on a background thread and tells the callback on the main thread.
 */
public class LocalSignIn {
    /** The one local account. */
    public static final String USERNAME = "student";
    public static final String PASSWORD = "123456";

    private static final int TIMEOUT_MS = 15000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Told on the main thread. */
    public interface Callback {
        /** The token was issued and saved. */
        void onSignedIn(TokenEntity token);

        void onFailure(String message);
    }

    /** POSTs the password grant of the local account; a token it gets is saved before the callback. */
    public static void signIn(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final TokenEntity token = requestToken();
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            OauthApplicationLike.saveToken(token);
                            callback.onSignedIn(token);
                        }
                    });
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.getMessage());
                        }
                    });
                }
            }
        }, "local-sign-in").start();
    }

    private static TokenEntity requestToken() throws IOException {
        String body = "grant_type=password&username=" + URLEncoder.encode(USERNAME, "UTF-8")
                + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8");
        String text;
        int status;
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) new URL(ApiEndpoints.getOauthTokenUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            status = conn.getResponseCode();
            text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
        } catch (IOException e) {
            throw new IOException("网络连接失败，请检查网络后重试", e);
        }
        conn.disconnect();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException(errorOf(text));
        }
        TokenEntity token;
        try {
            token = JsonHp.getGson().fromJson(text, TokenEntity.class);
        } catch (RuntimeException e) {
            token = null;
        }
        if (token == null || TextUtils.isEmpty(token.access_token)) {
            throw new IOException("登录失败，请重试");
        }
        return token;
    }

    /** The error_description of an OAuth error answer, or a plain message. */
    private static String errorOf(String text) {
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            if (o.has("error_description") && !o.get("error_description").isJsonNull()) {
                return o.get("error_description").getAsString();
            }
        } catch (RuntimeException e) {
            // not an OAuth error answer
        }
        return "登录失败，请重试";
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }
}
