/*
 * Keeps the signed-in user, its id and the token in static fields mirrored in one private
 * SharedPreferences file. The context is taken in onBaseContextAttached, before onCreate, and
 * onCreate then reads the file back. loginUser, saveToken and loginOut write both the field and
 * the file, using apply, so the file is written asynchronously. Every static method that touches
 * the file needs applicationContext, so none may run before the application is attached.
 */
package zhl.common.oauth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.tinker.entry.DefaultApplicationLike;

import zhl.common.utils.JsonHp;

/**
 * The application base of the common library: keeps the signed-in user and the token across starts
 * (in the "oauth" preferences) and gives the application context to code without one.
 */
public class OauthApplicationLike extends DefaultApplicationLike {
    private static final String PREFS = "oauth";
    private static final String KEY_USER = "user";
    /**
     * The user's class name is stored beside its JSON, because load needs a concrete class to
     * rebuild the object.
     */
    private static final String KEY_USER_CLASS = "user_class";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";

    private static Context applicationContext;
    private static Object userEntity;
    private static long userId;
    /**
     * null means no token is held; getToken hides that from callers.
     */
    private static TokenEntity token;

    public OauthApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                long applicationStartElapsedTime, long applicationStartMillisTime,
                                Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Set this early so code running before onCreate already has a context.
        applicationContext = getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplication();
        load();
    }

    public static Context getOauthApplicationContext() {
        return applicationContext;
    }

    private static SharedPreferences prefs() {
        return applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void load() {
        SharedPreferences prefs = prefs();
        userEntity = null;
        // userId is read on its own, so it keeps its stored value even when the user object cannot
        // be rebuilt.
        userId = prefs.getLong(KEY_USER_ID, 0);
        String json = prefs.getString(KEY_USER, null);
        String className = prefs.getString(KEY_USER_CLASS, null);
        if (json != null && className != null) {
            try {
                // Class.forName looks the stored name up again. If the class no longer exists, the
                // user is left null while userId stays as stored.
                userEntity = JsonHp.getGson().fromJson(json, Class.forName(className));
            } catch (ClassNotFoundException e) {
                userEntity = null;
            }
        }
        String tokenJson = prefs.getString(KEY_TOKEN, null);
        // A missing token entry leaves token null, which getToken turns into an empty TokenEntity.
        token = tokenJson == null ? null : JsonHp.getGson().fromJson(tokenJson, TokenEntity.class);
    }

    /** The signed-in user, or null. */
    public static Object getUserEntity() {
        return userEntity;
    }

    /** The signed-in user's id, 0 when nobody is signed in. */
    public static long getUserId() {
        return userId;
    }

    /** The token; its access_token is null when nobody is signed in. */
    public static TokenEntity getToken() {
        // Returns a new empty object on each call while no token is held. Callers never get null,
        // but changes to that object are not kept.
        return token != null ? token : new TokenEntity();
    }

    public static void saveToken(TokenEntity entity) {
        token = entity;
        prefs().edit().putString(KEY_TOKEN, JsonHp.getGson().toJson(entity)).apply();
    }

    /** Stores the user (and its user_id) as the signed-in user. */
    public static void loginUser(Object entity) {
        JsonElement tree = JsonHp.getGson().toJsonTree(entity);
        // The entity must serialize to a JSON object. A value such as a string or number makes
        // getAsJsonObject throw before anything is stored.
        JsonObject object = tree.getAsJsonObject();
        userEntity = entity;
        // Example: an entity serializing as {"user_id":42,"name":"a"} gives userId 42. Without a
        // user_id field, userId is 0, the value for nobody signed in.
        userId = object.has(KEY_USER_ID) ? object.get(KEY_USER_ID).getAsLong() : 0;
        prefs().edit()
                .putString(KEY_USER, tree.toString())
                .putString(KEY_USER_CLASS, entity.getClass().getName())
                .putLong(KEY_USER_ID, userId)
                .apply();
    }

    /** Forgets the user and the token. */
    public static void loginOut(Context context) {
        userEntity = null;
        userId = 0;
        token = null;
        // Clears the whole "oauth" file, user and token alike.
        prefs().edit().clear().apply();
    }
}
