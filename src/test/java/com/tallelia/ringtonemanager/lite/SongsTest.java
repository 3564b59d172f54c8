/*
 * Robolectric tests drive the song screens end to end through their real views, dialogs and
 * ringtone database, never calling the app's logic directly. TestSupport writes small song files
 * into storage. SongsList searches and lists them. The helpers below find a song's row by name,
 * open its menu and press a dialog button, so each test reads as a series of taps. The cut tests
 * build tiny WAV and MP3 files whose samples or frames carry their own index, so a saved cut shows
 * exactly which stretch it kept. The assertions assume each test begins with no songs or
 * ringtones, so database rows count from index 0.
 */
package com.tallelia.ringtonemanager.lite;

import static com.tallelia.ringtonemanager.lite.TestSupport.app;
import static com.tallelia.ringtonemanager.lite.TestSupport.playable;
import static com.tallelia.ringtonemanager.lite.TestSupport.ringtones;
import static com.tallelia.ringtonemanager.lite.TestSupport.song;
import static com.tallelia.ringtonemanager.lite.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The song search, playing, the song menu (add, set, cut) and the ringtone list. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    /**
     * Builds and shows the song screen, then waits until its status text is hidden, which the
     * tests take as the background search having filled the list.
     */
    private static SongsList openSongs() throws InterruptedException {
        SongsList songs = Robolectric.buildActivity(SongsList.class).setup().get();
        waitFor(() -> songs.statusText.getVisibility() != View.VISIBLE);
        return songs;
    }

    private static List<String> listed(SongsList songs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < songs.songList.getCount(); i++) {
            names.add(((SongItem) songs.songList.getItemAtPosition(i)).name);
        }
        // Sorted so the assertions don't depend on the order in which the scan finds files.
        names.sort(null);
        return names;
    }

    /**
     * There is no end check, so the name must be listed. The row is built fresh, with no view to
     * recycle, so a test can click it outside any layout and reach the listeners the adapter sets.
     */
    private static View row(SongsList songs, String name) {
        for (int i = 0; ; i++) {
            if (((SongItem) songs.songList.getItemAtPosition(i)).name.equals(name)) {
                return songs.songList.getAdapter().getView(i, null, songs.songList);
            }
        }
    }

    /** Opens the song's menu and presses one of its buttons. */
    private static void menu(SongsList songs, String name, int button) {
        row(songs, name).findViewById(R.id.bSongMenu).performClick();
        // The menu is a dialog, so the button is looked up in the latest dialog shown; a button it
        // lacks gives a null view and the click throws.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /**
     * The URI column holds a plain file path in these tests, so it compares directly with
     * File.getPath().
     */
    private static String rowPath(int index) {
        return new RingtoneDatabase(app()).getRingtoneAt(index).getAsString("URI");
    }

    @Test
    public void searchListsTheFourKindsOutsideTheCopiesAndFilters() throws Exception {
        // Only a, b, c and d should show: e.txt is not one of the four audio extensions, f.mp3
        // sits in RingtonesManager where the app keeps its copies, and d shows that subfolders are
        // scanned.
        for (String path : new String[]{"Music/a.mp3", "Music/b.ogg", "c.wav", "Music/Old/d.m4a", "e.txt", "RingtonesManager/f.mp3"}) {
            song(path, new byte[1]);
        }
        SongsList songs = openSongs();
        assertEquals(List.of("a", "b", "c", "d"), listed(songs));

        ((EditText) songs.findViewById(R.id.etSearch)).setText("c");
        // The test waits for the list to shrink to one rather than checking the filter at once.
        waitFor(() -> songs.songList.getCount() == 1);
        assertEquals(List.of("c"), listed(songs));
    }

    @Test
    public void tappingASongPlaysItAndItsMenuStopsIt() throws Exception {
        // Without this the shadow player has no media info for the file and cannot start.
        playable();
        song("a.mp3", new byte[1]);
        SongsList songs = openSongs();
        row(songs, "a").performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(songs.mediaPlayer).getState());

        // Opening the menu stops playback and clears the player field, and then shows the menu
        // dialog.
        row(songs, "a").findViewById(R.id.bSongMenu).performClick();
        assertNull(songs.mediaPlayer);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addPutsTheSongInTheListAsACopyOrUnderANewName() throws Exception {
        String path = song("a.mp3", new byte[]{1, 2, 3}).getPath();
        File copy = new File(Environment.getExternalStorageDirectory(), "RingtonesManager/a.mp3");
        SongsList songs = openSongs();

        menu(songs, "a", R.id.bAddList); // the copy box is checked
        // The first add copies the file into RingtonesManager, keeps the song's name and stores
        // the copy's path.
        ShadowDialog.getLatestDialog().findViewById(R.id.bApply).performClick();
        assertEquals("a", new RingtoneDatabase(app()).getRingtoneAt(0).getAsString("NAME"));
        assertEquals(copy.getPath(), rowPath(0));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));

        menu(songs, "a", R.id.bAddList);
        ShadowDialog.getLatestDialog().findViewById(R.id.bApply).performClick();
        assertEquals("Already in your Ringtone List.", ShadowToast.getTextOfLatestToast());

        // With the copy box cleared the row would point at the song's own path, which is not yet
        // listed, so this add is not refused as a duplicate.
        menu(songs, "a", R.id.bAddList);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbCopyFile)).setChecked(false);
        ((CheckBox) dialog.findViewById(R.id.cbChangeName)).setChecked(true);
        dialog.findViewById(R.id.bApply).performClick(); // an empty name is refused
        assertEquals(app().getString(R.string.dialog_name_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHelpMessage)).getText().toString());
        // Neither the duplicate nor the empty name wrote a row.
        assertEquals(1, new RingtoneDatabase(app()).getRingtoneCount());

        ((EditText) dialog.findViewById(R.id.etChangeName)).setText("Mine");
        dialog.findViewById(R.id.bApply).performClick();
        assertEquals("Mine", new RingtoneDatabase(app()).getRingtoneAt(1).getAsString("NAME"));
        // Without the copy the row keeps the song's own path.
        assertEquals(path, rowPath(1));
    }

    @Test
    public void addKeepsTheSongsOwnPathWhenTheCopyFails() throws Exception {
        String path = song("a.mp3", new byte[1]).getPath();
        // A directory already at the copy's path makes the copy fail; the add still goes through
        // and falls back to the song's own path.
        new File(Environment.getExternalStorageDirectory(), "RingtonesManager/a.mp3").mkdirs(); // no file can go there
        SongsList songs = openSongs();
        menu(songs, "a", R.id.bAddList);
        ShadowDialog.getLatestDialog().findViewById(R.id.bApply).performClick();
        assertEquals(path, rowPath(0));
    }

    @Test
    public void setMakesTheSongTheDefaultRingtone() throws Exception {
        song("a.mp3", new byte[1]);
        SongsList songs = openSongs();
        menu(songs, "a", R.id.bSetRingtone);
        ShadowDialog.getLatestDialog().findViewById(R.id.bApply).performClick();

        // The content resolver's last insert is taken as the MediaStore row for the new ringtone;
        // its DATA path shows that setting first copied the song into RingtonesManager.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
        ContentValues ringtone = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "RingtonesManager/a.mp3").getPath(),
                ringtone.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("a", ringtone.getAsString(MediaStore.MediaColumns.TITLE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
    }

    private static byte[] wav(int samples) {
        // Mono 16-bit PCM at 8000 Hz behind the standard 44-byte header, so 16000 samples last two
        // seconds. Sample values are shorts, so the numbering stays exact only up to 32767
        // samples.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) i); // each sample tells where it was
        }
        return wav.array();
    }

    /** An ID3 tag, then MPEG-1 Layer III frames at 128 kbit/s and 44100 Hz, each 417 bytes, numbered. */
    private static byte[] mp3(int frames) {
        ByteBuffer mp3 = ByteBuffer.allocate(20 + 417 * frames);
        // Twenty bytes of tag: a 10-byte ID3v2 header declaring a 10-byte body, then that body as
        // zeros.
        mp3.put("ID3".getBytes()).put(new byte[]{3, 0, 0, 0, 0, 0, 10}).put(new byte[10]);
        for (int i = 0; i < frames; i++) {
            // Byte 4 of each frame holds its index, so a cut can be checked for which frames it
            // kept; at 1152 samples a frame, 20 frames last about 0.52 s.
            mp3.put(new byte[]{(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0, (byte) i}).put(new byte[412]);
        }
        return mp3.array();
    }

    private static CutRingtoneActivity cutter(Intent edit) {
        return Robolectric.buildActivity(CutRingtoneActivity.class, edit).setup().get();
    }

    /** Cuts the song from its menu, with the start marker dragged a quarter along and the end a quarter back. */
    private static CutRingtoneActivity cut(SongsList songs, String name) {
        menu(songs, name, R.id.bCutRingtone);
        // Robolectric does not launch the started activity, so its intent is replayed into a cut
        // screen built here.
        Intent edit = shadowOf(songs).getNextStartedActivityForResult().intent;
        CutRingtoneActivity cutter = cutter(edit);
        // The markers slide over the track's width less one marker, and positions are fractions of
        // that span: a quarter moves the start to 0.25, and pulling the end back a quarter moves
        // it to 0.75.
        float quarter = (cutter.track.getWidth() - cutter.startMarker.getWidth()) / 4f;
        drag(cutter.startMarker, quarter);
        drag(cutter.endMarker, -quarter);
        cutter.findViewById(R.id.bSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        assertTrue(cutter.isFinishing());
        return cutter;
    }

    /**
     * Presses at x 100, moves by the given amount and releases, so the tests assume a marker moves
     * by the distance dragged, not to the touch point.
     */
    private static void drag(View marker, float by) {
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + by, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + by, 10, 0));
    }

    @Test
    public void cutSavesTheMarkedPartOfAWavAndAnMp3AsRingtones() throws Exception {
        song("tone.wav", wav(16000));
        song("beep.mp3", mp3(20));
        SongsList songs = openSongs();

        CutRingtoneActivity wavCutter = cut(songs, "tone");
        // The two-second WAV cut from 0.25 to 0.75 runs from 0.5 s to 1.5 s.
        assertEquals("0:00.5", wavCutter.startText.getText().toString());
        assertEquals("0:01.5", wavCutter.endText.getText().toString());
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "RingtonesManager/tone_cut.wav").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        // Offset 40 is the data chunk's size. The checks on offset 4 and on the file length show
        // the cut was written with a fresh, plain 44-byte header.
        int size = wav.getInt(40);
        assertEquals(36 + size, wav.getInt(4));
        assertEquals(44 + size, wav.capacity());
        // One second at 8000 Hz is 8000 samples, starting near sample 4000; 40 samples (5 ms) of
        // slack allow for rounding of the marker positions.
        assertEquals(8000, size / 2, 40);
        int first = wav.getShort(44);
        assertEquals(4000, first, 40);
        for (int i = 1; i < size / 2; i++) {
            assertEquals(first + i, wav.getShort(44 + 2 * i)); // just the samples between the markers
        }

        cut(songs, "beep");
        byte[] mp3 = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "RingtonesManager/beep_cut.mp3").toPath());
        // Whole 417-byte frames only, so the ID3 tag is not carried over; frame 0's sync byte at
        // offset 0 confirms this.
        assertEquals(0, mp3.length % 417);
        assertEquals(10, mp3.length / 417, 1);
        for (int frame = 0; frame < mp3.length / 417; frame++) {
            assertEquals((byte) 0xff, mp3[417 * frame]);
            assertEquals(mp3[4] + frame, mp3[417 * frame + 4]); // whole frames, in a row
        }
        // Twenty frames cut from 0.25 to 0.75 keep about frames 5 to 14, hence about 10 frames
        // with first index 5.
        assertEquals(5, mp3[4], 1);

        // Each save adds its cut to the ringtone list, named after the song plus _cut, in the
        // order cut.
        RingtonesPlayLists list = Robolectric.buildActivity(RingtonesPlayLists.class).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.lvRingtones)).getCount());
        assertEquals("tone_cut", new RingtoneDatabase(app()).getRingtoneAt(0).getAsString("NAME"));
        assertEquals("beep_cut", new RingtoneDatabase(app()).getRingtoneAt(1).getAsString("NAME"));
    }

    @Test
    public void markersStepByKeysAndTheStartNeverPassesTheEnd() throws Exception {
        File song = song("tone.wav", wav(16000));
        CutRingtoneActivity cutter = cutter(new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath())));
        float span = cutter.track.getWidth() - cutter.startMarker.getWidth();
        // One key press steps the start marker one pixel, which is 1/span of the song.
        cutter.startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(1 / span, cutter.start, 1e-6);
        assertEquals(1f, cutter.startMarker.getTranslationX(), 1e-3);

        // Dragged two spans right, far past the end marker, the start stops at the end marker,
        // which still sits at the song's end, 2.0 s.
        drag(cutter.startMarker, 2 * span);
        cutter.startMarker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("0:02.0", cutter.startText.getText().toString());
        assertEquals("0:02.0", cutter.endText.getText().toString());
    }

    @Test
    public void cutRefusesWhatItCannotCut() throws Exception {
        // A one-byte OGG cannot be cut, so the cutter finishes at once with a toast and leaves the
        // file as it was.
        File song = song("a.ogg", new byte[]{1});
        CutRingtoneActivity cutter = cutter(new Intent(Intent.ACTION_EDIT, Uri.parse(song.getPath())));
        assertTrue(cutter.isFinishing());
        assertEquals("This song cannot be cut.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(song.toPath()));
    }

    @Test
    public void ringtoneListDropsMissingFilesAndSetsAndRemoves() throws Exception {
        playable();
        ringtones("A", "B");
        // This row's file is missing, so opening the list drops it from both the screen and the
        // database.
        new RingtoneDatabase(app()).insertRingtone("Gone", "/nowhere/gone.mp3");
        RingtonesPlayLists screen = Robolectric.buildActivity(RingtonesPlayLists.class).setup().get();
        ListView list = screen.findViewById(R.id.lvRingtones);
        assertEquals(2, list.getCount());
        assertEquals(2, new RingtoneDatabase(app()).getRingtoneCount());

        // Positions are list positions, so setting B at position 1 stores 1 as the chosen index.
        list.performItemClick(null, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("B", ((TextView) dialog.findViewById(R.id.tvName)).getText().toString());
        dialog.findViewById(R.id.bSet).performClick();
        assertEquals("Ringtone:B", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new AppPreferences(app()).getIndex());

        list.performItemClick(null, 0, 0);
        // Removing A at position 0 moves B to the first database row.
        ShadowDialog.getLatestDialog().findViewById(R.id.bRemove).performClick();
        assertEquals(1, list.getCount());
        assertEquals("B", new RingtoneDatabase(app()).getRingtoneAt(0).getAsString("NAME"));

        RingtoneDatabase database = new RingtoneDatabase(app());
        Cursor kept = database.getAllRingtones();
        database.deleteRingtone(99);
        assertEquals(1, kept.getCount()); // a kept cursor outlives the other calls
    }
}
