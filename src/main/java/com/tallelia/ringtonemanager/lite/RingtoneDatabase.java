/*
 * Stores ringtone names and URIs in one SQLite table and reads them back as ContentValues or as a
 * Cursor. Each method takes a handle from the shared helper, runs one statement and closes the
 * handle before returning, except getAllRingtones, which leaves its cursor open for the caller.
 * Rows are reached by cursor position, by the autoincrement _id or at random. Lookups that find no
 * row return an empty ContentValues, and null comes back only when no handle could be opened.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class RingtoneDatabase
{
    /**
     * Shared helper used by every method except getAllRingtones.
     */
    SQLiteOpenHelper dbHelper;
    /**
     * Kept so getAllRingtones can build a separate helper of its own.
     */
    Context context;

    public RingtoneDatabase(Context context)
    {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Opens or creates mymain.db at version 1, and onCreate runs only when that file does not
     * exist yet.
     */
    final class DatabaseHelper extends SQLiteOpenHelper
    {
        private final static String NAME = "mymain.db";
        private final static Integer VERSION = 1;

        DatabaseHelper(Context context)
        {
            super(context, NAME, null, VERSION);
        }

        @Override
        public final void onCreate(SQLiteDatabase db)
        {
            // Readers select every column and rely on this order, so getString(1) is NAME and
            // getString(2) is URI.
            db.execSQL("create table RINGTONES_LITE (_id integer primary key autoincrement, NAME text, URI text unique)");
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
    }

    /**
     * Returns 0 on success and 1 when the insert throws, for example when a second row with the
     * same URI breaks the unique constraint.
     */
    final public long insertRingtone(String name, String uri)
    {
        // Get the database in write mode.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        long status;
        ContentValues contentValues = new ContentValues();  // Stores content in key-value pair.

        contentValues.put("NAME", name);
        contentValues.put("URI", uri);

        try {
            // insertOrThrow raises an SQLException on a constraint failure, where insert would
            // return -1.
            db.insertOrThrow("RINGTONES_LITE", null, contentValues);
            status = 0;
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        }

        db.close();

        return status;
    }

    /**
     * The index is a zero-based position in a query with no order by, so it follows whatever row
     * order SQLite returns.
     */
    final public ContentValues getRingtoneAt(int index)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        ContentValues contentValues = new ContentValues();
        Cursor cursor;

        cursor = db.rawQuery("select * from RINGTONES_LITE", null);

        if (index == 0) {
            cursor.moveToFirst();
        } else {
            cursor.moveToPosition(index);
        }

        // When the index is out of range or the table is empty, the cursor sits on no row and
        // getString throws. The exception is caught, so with 3 rows an index of 3 yields empty
        // values.
        try {
            contentValues.put("NAME", cursor.getString(1));
            contentValues.put("URI", cursor.getString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return contentValues;
    }

    /**
     * An id with no matching row leaves the cursor on no row, so the result is empty values.
     */
    final public ContentValues getRingtoneById(long id)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        ContentValues contentValues = new ContentValues();
        Cursor cursor;

        cursor = db.rawQuery("select * from RINGTONES_LITE where _id = ?", new String[] {String.valueOf(id)});

        cursor.moveToFirst();

        try {
            contentValues.put("NAME", cursor.getString(1));
            contentValues.put("URI", cursor.getString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return contentValues;
    }

    final public Cursor getAllRingtones()
    {
        // A handle of its own, so the other methods closing theirs leave the cursor usable.
        SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
        if (db == null) {
            return null;
        }

        // The caller must close this cursor, and because _id is autoincrement, ordering by it
        // gives insertion order.
        return db.rawQuery("select * from RINGTONES_LITE order by _id", null);
    }

    final public long getRingtoneCount()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return 0;
        }

        Cursor cursor = db.rawQuery("select _id from RINGTONES_LITE", null);
        // An empty table gives 0.
        long count = cursor.getCount();

        cursor.close();
        db.close();

        return count;
    }

    final public void deleteRingtone(long id)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) {
            return;
        }

        // Deleting an id that does not exist changes no rows and raises no error.
        db.delete("RINGTONES_LITE", "_id = ?", new String[] {String.valueOf(id)});

        db.close();
    }

    final public ContentValues getRandomRingtone()
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) {
            return null;
        }

        ContentValues contentValues = new ContentValues();
        Cursor cursor;

        // RANDOM() shuffles the rows and limit 1 keeps one, while an empty table gives empty
        // values.
        cursor = db.rawQuery("select * from RINGTONES_LITE order by RANDOM() limit 1", null);

        cursor.moveToFirst();

        try {
            contentValues.put("NAME", cursor.getString(1));
            contentValues.put("URI", cursor.getString(2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        cursor.close();
        db.close();

        return contentValues;
    }

}
