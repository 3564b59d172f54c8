/*
 * Binds each cursor row's NAME and URI columns to the two text views of a row layout; the cursor
 * must supply both columns, or getColumnIndexOrThrow throws.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

/**
 * Rows of the ringtone list: each ringtone's name and path.
 */
public class RingtoneCursorAdapter extends CursorAdapter {

    public RingtoneCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 turn off automatic requery and content observing, so the list shows new rows
        // only when a new cursor is handed in.
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.row_ringtone, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.tvRingtoneName)).setText(cursor.getString(cursor.getColumnIndexOrThrow("NAME")));
        ((TextView) view.findViewById(R.id.tvRingtonePath)).setText(cursor.getString(cursor.getColumnIndexOrThrow("URI")));
    }
}
