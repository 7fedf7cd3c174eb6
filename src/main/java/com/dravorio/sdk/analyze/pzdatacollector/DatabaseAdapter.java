/*
 * Keeps one SQLite table of events waiting to be sent. Each row holds the event's JSON text, a
 * token and its insert time in milliseconds, and an autoincrement id fixes the order. addJSON
 * stores events; generateDataString reads the oldest batch for a token; cleanupEvents(lastId,
 * token) then removes that batch. The other two cleanupEvents overloads drop rows by age or by
 * token. getInstance holds a single instance per process, built on the application context.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravorio.sdk.utils.Logger;

import org.json.JSONObject;

/**
 * The SQLite store of events waiting for upload, kept per token.
 */
class DatabaseAdapter extends SQLiteOpenHelper {
    /**
     * onCreate only runs when this file is new, so a schema change reaches existing installs only
     * through a higher version number and onUpgrade.
     */
    private static final String DATABASE_NAME = "pzdata.db";
    private static final String KEY_DATA = "data";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CREATED_AT = "created_at";
    private static DatabaseAdapter sInstance;

    enum Table {
        EVENTS("events");

        private final String mTableName;

        Table(String name) {
            mTableName = name;
        }

        String getName() {
            return mTableName;
        }
    }

    private DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Synchronized so concurrent first calls share one helper; the application context keeps no
     * activity alive.
     */
    static synchronized DatabaseAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseAdapter(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Table.EVENTS.getName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_DATA + " TEXT NOT NULL, " + KEY_TOKEN + " TEXT NOT NULL, " + KEY_CREATED_AT + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns the number of events stored for the token, or -1 when the insert failed.
     */
    int addJSON(JSONObject event, String token) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, event.toString());
            values.put(KEY_TOKEN, token);
            values.put(KEY_CREATED_AT, System.currentTimeMillis());
            // SQLiteDatabase.insert returns -1 on failure; that is passed back unchanged.
            if (db.insert(Table.EVENTS.getName(), null, values) == -1) {
                return -1;
            }
            // The count includes the new row: with three rows already stored for the token, this
            // returns 4.
            return count(db, token);
        } catch (Exception e) {
            Logger.w("addJSON failed: " + e);
            return -1;
        }
    }

    /**
     * The oldest events of the token, at most limit: [last row id, JSON array text, row count], or
     * null when none are stored.
     */
    String[] generateDataString(Table table, String token, int limit) {
        // Oldest rows first, capped at limit. With ids 5, 6 and 9 for the token and a limit of 2,
        // the result is "6", "[e5,e6]" and "2". Query errors are not caught here, unlike in
        // addJSON.
        try (Cursor cursor = getReadableDatabase().query(table.getName(), new String[]{"_id", KEY_DATA},
                KEY_TOKEN + " = ?", new String[]{token}, null, null, "_id ASC", String.valueOf(limit))) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            StringBuilder payload = new StringBuilder("[");
            String lastId;
            do {
                // A length of 1 means only "[" has been written, so the first event gets no
                // leading comma.
                if (payload.length() > 1) {
                    payload.append(',');
                }
                payload.append(cursor.getString(1));
                // Because of the ascending order, this ends as the largest id in the batch.
                lastId = cursor.getString(0);
            } while (cursor.moveToNext());
            payload.append(']');
            return new String[]{lastId, payload.toString(), String.valueOf(cursor.getCount())};
        }
    }

    /**
     * Deletes the token's events up to lastId; returns how many of its events are left.
     */
    int cleanupEvents(String lastId, String token) {
        SQLiteDatabase db = getWritableDatabase();
        // AUTOINCREMENT never reuses ids, so events added after the batch was read have larger ids
        // and survive this delete.
        db.delete(Table.EVENTS.getName(), "_id <= ? AND " + KEY_TOKEN + " = ?", new String[]{lastId, token});
        return count(db, token);
    }

    void cleanupEvents(long time) {
        // Deletes rows of every token whose insert time is at or before the given milliseconds.
        getWritableDatabase().delete(Table.EVENTS.getName(), KEY_CREATED_AT + " <= ?", new String[]{String.valueOf(time)});
    }

    void cleanupEvents(String token) {
        // Deletes every row of the token, sent or not.
        getWritableDatabase().delete(Table.EVENTS.getName(), KEY_TOKEN + " = ?", new String[]{token});
    }

    private int count(SQLiteDatabase db, String token) {
        // queryNumEntries returns a long; the cast assumes fewer than 2^31 rows per token.
        return (int) DatabaseUtils.queryNumEntries(db, Table.EVENTS.getName(), KEY_TOKEN + " = ?", new String[]{token});
    }
}
