/*
 * Reads and writes lesson sentences in the lesson_sentence table of DbHelper's database, mapping
 * every column to a LessonSentenceEntity field and back. Each call fetches the database from
 * DbHelper, so DbHelper.attach must have run first. Writes of a list run in one transaction, so
 * either every row of the list changes or none does. values and read must list the same columns as
 * the table DbHelper creates.
 */
package com.pelbelor.fep.aphone.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbelor.fep.aphone.entity.spoken.LessonSentenceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached sentences of speaking lessons, in the order they were saved.
 */
public class LessonSentenceDao {

    private static final LessonSentenceDao INSTANCE = new LessonSentenceDao();

    public static LessonSentenceDao getInstance() {
        return INSTANCE;
    }

    /** The lesson's sentences; empty when none are cached. */
    public List<LessonSentenceEntity> queryByLessonId(int lessonId) {
        List<LessonSentenceEntity> list = new ArrayList<>();
        // Ordering by rowid returns the rows in insertion order.
        Cursor cursor = db().query(DbHelper.TABLE_LESSON_SENTENCE, null, "lesson_id = ?",
                new String[]{String.valueOf(lessonId)}, null, null, "rowid");
        try {
            // The cursor is closed in finally, so a failure while reading a row does not leak it.
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Deletes these sentences (a null list deletes nothing). */
    public void deleteAll(List<LessonSentenceEntity> sentences) {
        if (sentences == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (LessonSentenceEntity s : sentences) {
                // Rows are matched on both key columns, so another lesson's sentence with the same
                // sentence id is kept.
                db.delete(DbHelper.TABLE_LESSON_SENTENCE, "lesson_id = ? AND sentence_id = ?",
                        new String[]{String.valueOf(s.lesson_id), String.valueOf(s.sentence_id)});
            }
            // Without setTransactionSuccessful, endTransaction rolls every delete back. An
            // exception skips this call, so a failing list leaves the table as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Saves these sentences; one already saved (same lesson and sentence id) is replaced. */
    public void saveAll(List<LessonSentenceEntity> sentences) {
        if (sentences == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (LessonSentenceEntity s : sentences) {
                // CONFLICT_REPLACE replaces a row with the same lesson_id and sentence_id, so
                // saving a lesson twice leaves one row per sentence holding the latest values.
                db.insertWithOnConflict(DbHelper.TABLE_LESSON_SENTENCE, null, values(s),
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static SQLiteDatabase db() {
        return DbHelper.getInstance().getDatabase();
    }

    private static ContentValues values(LessonSentenceEntity s) {
        ContentValues v = new ContentValues();
        // Keys here must be the column names DbHelper creates; an unknown key makes the insert
        // fail.
        v.put("lesson_id", s.lesson_id);
        v.put("sentence_id", s.sentence_id);
        v.put("english_text", s.english_text);
        v.put("chinese_text", s.chinese_text);
        v.put("remark_text", s.remark_text);
        v.put("standard_audio_id", s.standard_audio_id);
        v.put("standard_audio_url", s.standard_audio_url);
        v.put("last_score", s.last_score);
        v.put("last_audio_path", s.last_audio_path);
        v.put("last_audio_url", s.last_audio_url);
        v.put("last_yun_json", s.last_yun_json);
        return v;
    }

    private static LessonSentenceEntity read(Cursor c) {
        LessonSentenceEntity s = new LessonSentenceEntity();
        // Columns are looked up by name, so reading does not depend on the table's column order.
        s.lesson_id = c.getInt(c.getColumnIndexOrThrow("lesson_id"));
        s.sentence_id = c.getInt(c.getColumnIndexOrThrow("sentence_id"));
        s.english_text = c.getString(c.getColumnIndexOrThrow("english_text"));
        s.chinese_text = c.getString(c.getColumnIndexOrThrow("chinese_text"));
        s.remark_text = c.getString(c.getColumnIndexOrThrow("remark_text"));
        s.standard_audio_id = c.getInt(c.getColumnIndexOrThrow("standard_audio_id"));
        s.standard_audio_url = c.getString(c.getColumnIndexOrThrow("standard_audio_url"));
        s.last_score = c.getInt(c.getColumnIndexOrThrow("last_score"));
        s.last_audio_path = c.getString(c.getColumnIndexOrThrow("last_audio_path"));
        s.last_audio_url = c.getString(c.getColumnIndexOrThrow("last_audio_url"));
        s.last_yun_json = c.getString(c.getColumnIndexOrThrow("last_yun_json"));
        return s;
    }
}
