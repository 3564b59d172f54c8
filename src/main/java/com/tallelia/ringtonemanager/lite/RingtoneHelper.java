/*
 * Switches the system default ringtone among entries stored in RingtoneDatabase, either in stored
 * order or at random, and provides helpers for the screens and the notification. The ordered
 * position is an index kept in AppPreferences. playNext and playPrevious move that index with
 * wrap-around. setAsRingtone registers the file with MediaStore and makes it the default, and the
 * call hooks choose random or next by the stored mode.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.ContentValues;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

public class RingtoneHelper extends RingtoneEventReceiver {

    public RingtoneHelper(){

    }

    /**
     * Advances the stored index by one. For example, from index 4 it tries position 5; if that
     * gives no URI, position 0 is used and stored.
     */
    public static void playNext(final Context context) {

        RingtoneDatabase list = new RingtoneDatabase(context);
        if (list.getRingtoneCount() == 0) {
            Toast.makeText(context, "Ringtone List is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        AppPreferences settings = new AppPreferences(context);

        int newIdx = settings.getIndex() + 1;
        ContentValues ringtone = list.getRingtoneAt(newIdx);
        // Only the URI is checked here, so getRingtoneAt must return non-null values for the next
        // position; the wrapped lookup is also checked for null.
        if (ringtone.getAsString("URI") == null) {
            newIdx = 0;
            ringtone = list.getRingtoneAt(newIdx);
            if (ringtone == null) {
                return;
            }
        }

        setAsRingtone(context, ringtone.getAsString("NAME"), ringtone.getAsString("URI"));
        // The index is saved after setAsRingtone returns, even if setting the default failed
        // inside it, since that method swallows its exceptions.
        settings.setIndex(newIdx);

        // Refreshes the notification with the new ringtone's title, while a service instance exists.
        if (ForegroundService.instance != null)
            ForegroundService.instance.showNotification();
    }

    /**
     * Registers the file at the given path as a ringtone in MediaStore and makes the new entry the
     * default ringtone. Exceptions from setting the default are printed, and the toast appears
     * only on success.
     */
    public static void setAsRingtone(Context context, String name, String originalPath){
        File file = new File(originalPath);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // remove any existing entry for this file before inserting it again
        context.getContentResolver()
                .delete(
                        uri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});
        // insert returns the new row's URI, and that URI is what becomes the default ringtone
        // below.
        Uri newUri = context.getContentResolver().insert(uri, values);
        try {
            RingtoneManager.setActualDefaultRingtoneUri(
                    context,
                    RingtoneManager.TYPE_RINGTONE,
                    newUri);
            Toast.makeText(context, "Ringtone:" + name, Toast.LENGTH_LONG).show();

        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Moves the stored index back by one. For example, from index 0 it tries -1; if that gives no
     * URI, it uses count - 1, which is 4 for five entries.
     */
    public static void playPrevious(Context context){

        RingtoneDatabase list = new RingtoneDatabase(context);

        if (list.getRingtoneCount() == 0) {
            Toast.makeText(context, "Ringtone List is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        AppPreferences settings = new AppPreferences(context);

        int newIdx = settings.getIndex() - 1;
        ContentValues ringtone = list.getRingtoneAt(newIdx);
        if (ringtone.getAsString("URI") == null) {
            newIdx = (int) list.getRingtoneCount() - 1;
            ringtone = list.getRingtoneAt(newIdx);
            if (ringtone == null) {
                return;
            }
        }

        setAsRingtone(context, ringtone.getAsString("NAME"), ringtone.getAsString("URI"));
        settings.setIndex(newIdx);
        // instance is dereferenced directly, so this path assumes a ForegroundService has already
        // been constructed.
        ForegroundService.instance.showNotification();
    }

    /**
     * Resolves the current default ringtone setting to a Ringtone object; the result can be null,
     * and callers handle that case.
     */
    public static Ringtone getCurrentRingtone(Context context){
        return RingtoneManager.getRingtone(
                context,
                RingtoneManager.getActualDefaultRingtoneUri(
                        context,
                        RingtoneManager.TYPE_RINGTONE));
    }

    /**
     * Previews what playNext would pick, with the same wrap to 0 but without saving the index.
     * With an empty list it returns a placeholder whose URI is the text "null", not a null value.
     */
    public static ContentValues getNextRingtoneValues(Context context){
        ContentValues nextSong;
        RingtoneDatabase list = new RingtoneDatabase(context);

        if (list.getRingtoneCount() == 0) {
            nextSong = new ContentValues();
            nextSong.put("NAME", "RingtonesList Empty");
            nextSong.put("URI", "null");
            return nextSong;
        }

        AppPreferences settings = new AppPreferences(context);

        int newIdx = settings.getIndex() + 1;
        nextSong = list.getRingtoneAt(newIdx);
        if (nextSong.getAsString("URI") == null) {
            newIdx = 0;
            nextSong = list.getRingtoneAt(newIdx);
        }

        return nextSong;
    }

    /**
     * Picks an entry without reading or changing the stored index, so random mode leaves the
     * ordered position untouched.
     */
    private static void playRandom(Context context) {
        RingtoneDatabase ringtones = new RingtoneDatabase(context);
        if (ringtones.getRingtoneCount() == 0) {
            Toast.makeText(context, "Ringtone List is empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        ContentValues ringtone = ringtones.getRandomRingtone();
        setAsRingtone(context, ringtone.getAsString("NAME"), ringtone.getAsString("URI"));
    }

    @Override
    protected final void onCallStarted(Context context, String number, Date start) {

        super.onCallStarted(context, number, start);

        AppPreferences settings = new AppPreferences(context);
        if (!settings.isEnabled())
            return;

        // Mode 0 picks at random and mode 1 advances in order; any other value changes nothing.
        switch (settings.getMode()) {
            case 0:
                playRandom(context);
                break;
            case 1:
                playNext(context);
        }
    }

    @Override
    protected final void onCallEnded(Context context, String number, Date start, Date end) {
        super.onCallEnded(context, number, start, end);

        AppPreferences settings = new AppPreferences(context);
        if (!settings.isEnabled())
            return;

        // Both hooks act, so in ordered mode one onCallStarted followed by one onCallEnded moves
        // the index by two, for example from 2 to 4.
        switch (settings.getMode()) {
            case 0:
                playRandom(context);
                break;
            case 1:
                playNext(context);
        }
    }
}
