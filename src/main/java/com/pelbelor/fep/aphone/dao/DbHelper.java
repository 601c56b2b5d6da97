/*
 * Holds the single SQLite helper for the per-user cache database, and recreates it whenever the
 * signed-in user, the schema version or the application context changes. attach must run before
 * any DAO call, because getDatabase throws IllegalStateException until then. The DAOs share the
 * one writable database it returns. Both tables are created together in onCreate, and any version
 * change in either direction drops and rebuilds them, which loses the cache.
 */
package com.pelbelor.fep.aphone.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import zhl.common.oauth.OauthApplicationLike;

/**
 * The app's local database, one per signed-in user ("fep_<user id>.db"): the cached sentences of
 * speaking lessons and the cached message lists. attach opens the signed-in user's database (the
 * main screen does it when it starts); the DAOs use it from then on. Everything in it is a cache of
 * server data, so a new version starts the tables afresh.
 */
public class DbHelper {

    static final String TABLE_LESSON_SENTENCE = "lesson_sentence";
    static final String TABLE_MESSAGE = "message";

    private static final DbHelper INSTANCE = new DbHelper();

    private OpenHelper openHelper;
    /**
     * Holds -1 until the first attach. It is compared with the current user id, so a user switch
     * opens that user's file.
     */
    private long userId = -1;

    public static DbHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the signed-in user's database of this application at the given schema version. */
    public synchronized void attach(Context context, int version) {
        long current = OauthApplicationLike.getUserId();
        Context app = context.getApplicationContext();
        // Reattaching with the same user, version and context does nothing, so callers may attach
        // on every start without reopening the file.
        if (openHelper != null && userId == current && openHelper.version == version && openHelper.context == app) {
            return;
        }
        if (openHelper != null) {
            // The old helper is closed before it is replaced, so the previous user's file does not
            // stay open.
            openHelper.close();
        }
        // For example, user 42 gets fep_42.db, so users never share cached rows.
        openHelper = new OpenHelper(app, "fep_" + current + ".db", version);
        userId = current;
    }

    synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("DbHelper.attach has not been called");
        }
        // getWritableDatabase opens or creates the file on first use, running onCreate or
        // onUpgrade as needed. synchronized keeps this from racing with attach swapping the
        // helper.
        return openHelper.getWritableDatabase();
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        final Context context;
        final int version;

        OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
            this.context = context;
            this.version = version;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key is what lets saveAll's CONFLICT_REPLACE overwrite a
            // sentence by its lesson and sentence id.
            db.execSQL("CREATE TABLE " + TABLE_LESSON_SENTENCE + " ("
                    + "lesson_id INTEGER NOT NULL, "
                    + "sentence_id INTEGER NOT NULL, "
                    + "english_text TEXT, "
                    + "chinese_text TEXT, "
                    + "remark_text TEXT, "
                    + "standard_audio_id INTEGER, "
                    + "standard_audio_url TEXT, "
                    + "last_score INTEGER, "
                    + "last_audio_path TEXT, "
                    + "last_audio_url TEXT, "
                    + "last_yun_json TEXT, "
                    + "PRIMARY KEY (lesson_id, sentence_id))");
            // The AUTOINCREMENT _id records insertion order, which MessageDao sorts by.
            db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "category TEXT NOT NULL, "
                    + "content TEXT, "
                    + "add_time INTEGER, "
                    + "add_time_str TEXT, "
                    + "jump_op TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAll(db);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Downgrades are handled the same way; without this override, SQLiteOpenHelper throws
            // when the version is lower.
            dropAll(db);
            onCreate(db);
        }

        private static void dropAll(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LESSON_SENTENCE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        }
    }
}
