package com.tormevex.stat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stat lines waiting for upload, in the order they were stored.
 */
class StatisticsDB {

    private static final String TABLE = "stat";
    private final SQLiteDatabase db;

    StatisticsDB(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
    }

    /**
     * The new row's id, or -1.
     */
    long push(String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        return db.insert(TABLE, null, values);
    }

    int count() {
        return (int) DatabaseUtils.queryNumEntries(db, TABLE);
    }

    long maxId() {
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) FROM " + TABLE, null);
    }

    /**
     * The texts of rows up to id, in order, in column 0.
     */
    Cursor queryBeforeId(long id) {
        return db.query(TABLE, new String[]{"content"}, "_id <= ?", new String[]{String.valueOf(id)}, null, null, "_id");
    }

    void deleteBeforeId(long id) {
        db.delete(TABLE, "_id <= ?", new String[]{String.valueOf(id)});
    }

    void deleteAll() {
        db.delete(TABLE, null, null);
    }
}
