package com.dalrerio.india;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored alarm hosts: one row per host with its name, phone number, language code, arm state
 * and nine zone names.
 *
 * Host names: STATUE, UPDATE, Hostname(column, value) and nameandnumber are called with the name
 * already quote-escaped by the caller's EscapeQuotes() (every ' doubled), insert and delete with the
 * name as typed. Values are bound as parameters here, so the escaped names are turned back into the
 * real name first (phone numbers hold no quotes, so this leaves them as they are).
 */
public class DBhelp extends SQLiteOpenHelper {

    private static final String DB_NAME = "alarmhost.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "host";

    public DBhelp(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "host_name TEXT, "
                + "host_number TEXT, "
                + "language TEXT, "
                + Constants.ARM + " TEXT, "
                + Constants.ZONE1 + " TEXT, "
                + Constants.ZONE2 + " TEXT, "
                + Constants.ZONE3 + " TEXT, "
                + Constants.ZONE4 + " TEXT, "
                + Constants.ZONE5 + " TEXT, "
                + Constants.ZONE6 + " TEXT, "
                + Constants.ZONE7 + " TEXT, "
                + Constants.ZONE8 + " TEXT, "
                + Constants.ZONE9 + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Undoes the caller's quote escaping (O''Neil -> O'Neil). */
    private static String unescape(String escaped) {
        return escaped.replace("''", "'");
    }

    /**
     * Value of a column of the host's row: null when the column was never set on that host, ""
     * when no host of that name is stored (or hostName is null).
     */
    public String STATUE(String column, String hostName) {
        if (hostName == null) {
            return "";
        }
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM " + TABLE + " WHERE host_name = ?",
                new String[]{unescape(hostName)});
        try {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
            return "";
        } finally {
            c.close();
        }
    }

    /** Sets a column of the host's row. */
    public void UPDATE(String column, String value, String hostName) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(TABLE, values, "host_name = ?", new String[]{unescape(hostName)});
    }

    /** The stored value of the column equal to value (a duplicate check), or null when none. */
    public String Hostname(String column, String value) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM " + TABLE + " WHERE " + column + " = ?",
                new String[]{unescape(value)});
        try {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** The name of a stored host, or null when no host is stored. */
    public String Hostname() {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT host_name FROM " + TABLE + " ORDER BY id LIMIT 1", null);
        try {
            if (c.moveToFirst()) {
                return c.getString(0);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** Renames the host of that id and sets its number. */
    public void nameandnumber(String name, String number, String id) {
        ContentValues values = new ContentValues();
        values.put("host_name", unescape(name));
        values.put("host_number", number);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
    }

    /** Adds a host (name as typed); returns the new row id. */
    public long insert(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("host_name", name);
        values.put("host_number", number);
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** All hosts in the order they were added; the caller closes the cursor. */
    public Cursor select() {
        return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " ORDER BY id", null);
    }

    /** Removes the host (name as typed). */
    public void delete(String hostName) {
        getWritableDatabase().delete(TABLE, "host_name = ?", new String[]{hostName});
    }
}
