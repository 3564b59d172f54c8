/*
 * Static helpers give the tests the Robolectric application, grant the storage and phone
 * permissions, write songs into the app's first external cache directory, fill the ringtone
 * database and drain the main looper. waitFor is how tests meet work the app does on other
 * threads: it sleeps and drains the looper until the condition holds or about ten seconds pass.
 */
package com.tallelia.ringtonemanager.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** What the tests share: the app, its permissions, songs in storage and the main looper. */
final class TestSupport {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Lets MediaPlayer, and so RingtoneManager.getRingtone, play any song. */
    static void playable() {
        // Every source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** A file in the folder that the song search scans on this host. */
    static File song(String path, byte[] bytes) throws IOException {
        File file = new File(app().getExternalCacheDirs()[0], path);
        // Parent folders are made, so nested paths such as Music/Old/d.m4a work; an existing file
        // is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Saves songs of these names in the ringtone list, in order. */
    static void ringtones(String... names) throws IOException {
        for (String name : names) {
            // Each name gets its own one-byte .mp3, and insertion order becomes list order.
            new RingtoneDatabase(app()).insertRingtone(name, song(name + ".mp3", new byte[1]).getPath());
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until work done on other threads makes the condition hold. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s; the assert then fails the test if the condition
        // never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
