/*
 * Wraps the private "settings" preferences file: each getter gives a default when its key was
 * never written, and setIndex stores with apply, so the disk write is queued while later reads in
 * the process already see the new value.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: whether shuffling is on, its mode (0 random, 1 in order) and the list
 * position of the current ringtone. The screens read and write preferences directly.
 */
public class AppPreferences {
    SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Every instance opens the same named file, so a value written through one instance is
        // read through all the others.
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isEnabled() {
        return preferences.getBoolean("shuffleEnabled", false);
    }

    public int getMode() {
        return preferences.getInt("shuffleMode", 0);
    }

    /** -1 until a ringtone of the list was set, so the next one is the first row. */
    public int getIndex() {
        return preferences.getInt("ringtoneIndex", -1);
    }

    public void setIndex(int index) {
        preferences.edit().putInt("ringtoneIndex", index).apply();
    }

    /** Called after the ringtone at this list position was set: it is the current one now. */
    public void update(int position) {
        setIndex(position);
    }
}
