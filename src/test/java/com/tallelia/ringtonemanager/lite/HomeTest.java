/*
 * Builds the home and settings screens over preferences and ringtone rows written beforehand. It
 * checks what the home screen shows, where the drawer items lead and what the settings screen
 * stores. The drawer's slide only advances when both the main looper clock and computeScroll move,
 * which settle does.
 */
package com.tallelia.ringtonemanager.lite;

import static com.tallelia.ringtonemanager.lite.TestSupport.app;
import static com.tallelia.ringtonemanager.lite.TestSupport.idle;
import static com.tallelia.ringtonemanager.lite.TestSupport.playable;
import static com.tallelia.ringtonemanager.lite.TestSupport.ringtones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home screen, its drawer, and the settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsShufflingTheModeAndTheCurrentAndNextRingtone() throws Exception {
        playable();
        ringtones("A", "B");
        // The current-ringtone text is compared below with the default ringtone URI's last path
        // segment, not with "A".
        RingtoneHelper.setAsRingtone(app(), "A", TestSupport.song("A.mp3", new byte[1]).getPath());
        AppPreferences settings = new AppPreferences(app());
        // Index 0 marks row A as the current ringtone, so in order mode the next one is row B.
        settings.setIndex(0);
        settings.preferences.edit().putBoolean("shuffleEnabled", true).putInt("shuffleMode", 1).apply();

        // The controller is kept so the same screen can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals(R.drawable.icon_activated, shadowOf(((ImageView) home.findViewById(R.id.ivACStatus)).getDrawable()).getCreatedFromResId());
        assertEquals("by Order", text(home, R.id.tvCurMode));
        assertEquals(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE).getLastPathSegment(),
                text(home, R.id.tvCurRingtone));
        assertEquals("B", text(home, R.id.tvNextRingtone));

        settings.preferences.edit().putInt("shuffleMode", 0).apply();
        // Pausing and resuming makes the screen read the preferences again without being rebuilt.
        controller.pause().resume();
        assertEquals("Random", text(home, R.id.tvCurMode));
        // Random mode names no next ringtone, only the random label.
        assertEquals(app().getString(R.string.main_random), text(home, R.id.tvNextRingtone));

        settings.preferences.edit().putBoolean("shuffleEnabled", false).apply();
        controller.pause().resume();
        assertEquals(R.drawable.icon_deactivated, shadowOf(((ImageView) home.findViewById(R.id.ivACStatus)).getDrawable()).getCreatedFromResId());
        // With shuffling off, both the mode text and the next-ringtone text become fixed messages.
        assertEquals(app().getString(R.string.main_enable_first), text(home, R.id.tvCurMode));
        assertEquals(app().getString(R.string.main_notavailable), text(home, R.id.tvNextRingtone));
    }

    /** Lets the drawer's slide run its course, as drawing the screen frame by frame would. */
    private static void settle(DrawerLayout drawer) {
        // 40 frames of 50 ms advance two seconds of looper time, each frame followed by one scroll
        // step of the drawer.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private static String open(MainActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nvSide)).getMenu().performIdentifierAction(item, 0);
        Intent next = shadowOf(app()).getNextStartedActivity();
        // The app's own screens come as explicit intents and give their class name; the rate item
        // gives a store link as the intent's data.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getData().toString();
    }

    @Test
    public void drawerOpensEachScreenAndBackClosesIt() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = home.findViewById(R.id.dlMain);
        assertTrue(drawer.isDrawerOpen(Gravity.START)); // open on arrival
        // Back first closes the open drawer instead of leaving the screen.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        home.findViewById(R.id.bShowNavigationView).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        // Each item starts one screen, which open reads and removes, so the next call sees only
        // its own.
        assertEquals(SongsList.class.getName(), open(home, R.id.itemAdd));
        assertEquals(AppSettings.class.getName(), open(home, R.id.itemSettings));
        assertEquals(RingtonesPlayLists.class.getName(), open(home, R.id.itemManage));
        assertEquals("market://details?id=" + app().getPackageName(), open(home, R.id.itemRate));

        // checkActivities(true) makes starting an intent that no activity resolves throw, and the
        // app answers that with the toast checked next.
        shadowOf(app()).checkActivities(true); // no store on this phone
        ((NavigationView) home.findViewById(R.id.nvSide)).getMenu().performIdentifierAction(R.id.itemRate, 0);
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());

        drawer.closeDrawers();
        settle(drawer);
        home.onBackPressed();
        assertTrue(home.isFinishing()); // back with the drawer closed leaves the home screen
    }

    @Test
    public void settingsKeepShufflingAndModeAndResetEmptiesTheList() throws Exception {
        ringtones("A", "B");
        AppSettings screen = Robolectric.buildActivity(AppSettings.class).setup().get();
        ((SwitchCompat) screen.findViewById(R.id.enableSwitch)).setChecked(true);
        ((Spinner) screen.findViewById(R.id.modeSpinner)).setSelection(1);
        // idle runs any work the switch and spinner posted, so the preferences are read only after
        // it has been stored.
        idle();
        assertTrue(new AppPreferences(app()).isEnabled());
        assertEquals(1, new AppPreferences(app()).getMode());

        // A fresh screen shows the stored values, so they were saved rather than only held by the
        // first screen.
        AppSettings again = Robolectric.buildActivity(AppSettings.class).setup().get();
        assertTrue(((SwitchCompat) again.findViewById(R.id.enableSwitch)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.modeSpinner)).getSelectedItemPosition());

        again.findViewById(R.id.bReset).performClick();
        // Reset asks for confirmation first; the positive button empties the database and shows a
        // toast once idle runs the posted work.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, new RingtoneDatabase(app()).getRingtoneCount());
        assertEquals("Performed reset successfully.", ShadowToast.getTextOfLatestToast());
    }
}
