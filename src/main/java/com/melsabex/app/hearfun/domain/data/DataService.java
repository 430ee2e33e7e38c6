/*
 * Stores the app's lists as SQLite rows of an id and a text payload, in the tables named in
 * TABLES. A caller names a statement as "table.operation", and table() checks it before any SQL
 * runs. The process shares one instance, and each database call runs under that instance's lock.
 * Failures from the platform reach callers as AssistantException.
 */
package com.melsabex.app.hearfun.domain.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melsabex.app.hearfun.application.MyApplication;
import com.melsabex.assistant.exception.AssistantException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite store. Each table holds rows (id, data); statements are named
 * "table.insert" (replaces the row of the same id), "table.deleteById" and "table.getAll"
 * (oldest first).
 */
public class DataService {
    public static final String ID = "id";
    public static final String DATA = "data";
    private static final String DB_NAME = "hearfun.db";
    /**
     * Only these tables exist; table() rejects any statement that names a table outside this list.
     */
    private static final String[] TABLES = {"storeup", "listen_history", "chapter_download"};

    private static DataService instance;
    private final SQLiteOpenHelper helper;

    private DataService() {
        helper = new SQLiteOpenHelper(MyApplication.getInstance(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES) {
                    // The seq column records the insert order that getAll sorts by, and the UNIQUE
                    // id column is what lets insert replace a row.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                            + " (seq INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL UNIQUE, data TEXT)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Opens (and on first use creates) the database. */
    public static void init() {
        // Opening a writable database runs onCreate the first time, so the tables exist before any
        // statement uses them.
        getInstance().helper.getWritableDatabase();
    }

    public static synchronized DataService getInstance() {
        if (instance == null) {
            instance = new DataService();
        }
        return instance;
    }

    /**
     * For example, "storeup.insert" with operation "insert" has its dot at 7, the suffix matches,
     * and the method returns "storeup". A null id, a leading dot, a wrong suffix or an unlisted
     * table all throw.
     */
    private static String table(String statementId, String operation) throws AssistantException {
        int dot = statementId == null ? -1 : statementId.indexOf('.');
        if (dot > 0 && statementId.substring(dot + 1).equals(operation)) {
            String table = statementId.substring(0, dot);
            for (String t : TABLES) {
                if (t.equals(table)) return t;
            }
        }
        throw new AssistantException("unknown statement: " + statementId);
    }

    public void insert(String statementId, Map<String, String> params) throws AssistantException {
        String table = table(statementId, "insert");
        ContentValues values = new ContentValues();
        values.put(ID, params.get(ID));
        values.put(DATA, params.get(DATA));
        try {
            synchronized (this) {
                // REPLACE deletes the row that holds the same id and inserts a new one with a
                // fresh seq, so an updated entry moves to the end of getAll's order.
                helper.getWritableDatabase().insertWithOnConflict(table, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (RuntimeException e) {
            // Platform errors such as SQLException are RuntimeExceptions; wrapping them keeps a
            // caller's error handling to AssistantException alone.
            throw new AssistantException(e);
        }
    }

    public void delete(String statementId, String id) throws AssistantException {
        String table = table(statementId, "deleteById");
        try {
            synchronized (this) {
                helper.getWritableDatabase().delete(table, "id = ?", new String[]{id});
            }
        } catch (RuntimeException e) {
            throw new AssistantException(e);
        }
    }

    public List<Map<String, Object>> query(String statementId) throws AssistantException {
        String table = table(statementId, "getAll");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            synchronized (this) {
                // The cursor is read inside the same lock that guards writes, so no insert or
                // delete runs while the rows are being copied.
                cursor = helper.getReadableDatabase().query(table, new String[]{ID, DATA},
                        null, null, null, null, "seq ASC");
                while (cursor.moveToNext()) {
                    Map<String, Object> row = new HashMap<String, Object>();
                    row.put(ID, cursor.getString(0));
                    row.put(DATA, cursor.getString(1));
                    rows.add(row);
                }
            }
        } catch (RuntimeException e) {
            throw new AssistantException(e);
        } finally {
            // The cursor is closed on success and on error alike.
            if (cursor != null) cursor.close();
        }
        // An empty table yields an empty list, never null.
        return rows;
    }
}
