/*
 * Caches the system and notice message lists in the message table and tells them apart by a
 * category string. Replacing a list deletes that category's rows and inserts the new ones in one
 * transaction, so the change is all or nothing, and find returns the rows in the order they were
 * inserted. Only content, add_time, add_time_str and jump_op are kept; any other MessageEn fields
 * come back with their defaults.
 */
package com.pelbelor.fep.aphone.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelbelor.fep.aphone.entity.MessageEn;

import java.util.ArrayList;
import java.util.List;

/**
 * The last message lists shown, kept to show at once while the server's are loading: the system
 * (PK) messages, and the notices (comments and praise share one list).
 */
public class MessageDao {

    /**
     * These strings are stored in the category column. Changing one orphans the rows already saved
     * under the old value.
     */
    private static final String SYSTEM = "system";
    private static final String NOTICE = "notice";

    private static final MessageDao INSTANCE = new MessageDao();

    public static MessageDao getInstance() {
        return INSTANCE;
    }

    public List<MessageEn> findSystemMessages() {
        return find(SYSTEM);
    }

    public List<MessageEn> findNoticeMessages() {
        return find(NOTICE);
    }

    public void replaceSystemMessages(ArrayList<MessageEn> messages) {
        replace(SYSTEM, messages);
    }

    public void replaceNoticeMessages(ArrayList<MessageEn> messages) {
        replace(NOTICE, messages);
    }

    /** The category's messages in the order they were saved. */
    private List<MessageEn> find(String category) {
        List<MessageEn> list = new ArrayList<>();
        Cursor c = db().query(DbHelper.TABLE_MESSAGE, null, "category = ?", new String[]{category},
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                MessageEn m = new MessageEn();
                m.content = c.getString(c.getColumnIndexOrThrow("content"));
                m.add_time = c.getLong(c.getColumnIndexOrThrow("add_time"));
                m.add_time_str = c.getString(c.getColumnIndexOrThrow("add_time_str"));
                m.jump_op = c.getString(c.getColumnIndexOrThrow("jump_op"));
                list.add(m);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private void replace(String category, List<MessageEn> messages) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Deleting first makes this a full replacement, so an empty list clears the category.
            db.delete(DbHelper.TABLE_MESSAGE, "category = ?", new String[]{category});
            // messages must not be null, because the loop reads it without a check.
            for (MessageEn m : messages) {
                ContentValues v = new ContentValues();
                v.put("category", category);
                v.put("content", m.content);
                v.put("add_time", m.add_time);
                v.put("add_time_str", m.add_time_str);
                v.put("jump_op", m.jump_op);
                db.insert(DbHelper.TABLE_MESSAGE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static SQLiteDatabase db() {
        return DbHelper.getInstance().getDatabase();
    }
}
