/*
 * Starts the foreground service through Robolectric, then sends notification button presses and
 * phone-state broadcasts. It checks the notification text, the toasts and the stored list index,
 * and every broadcast is followed by idle so receivers finish before the assertions run.
 */
package com.tallelia.ringtonemanager.lite;

import static com.tallelia.ringtonemanager.lite.TestSupport.app;
import static com.tallelia.ringtonemanager.lite.TestSupport.idle;
import static com.tallelia.ringtonemanager.lite.TestSupport.playable;
import static com.tallelia.ringtonemanager.lite.TestSupport.ringtones;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.RingtoneManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The notification, its buttons, and shuffling on calls. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private static ServiceController<ForegroundService> startService() {
        // startCommand(0, 1) runs the start action with no flags and start id 1, which posts the
        // notification.
        return Robolectric.buildService(ForegroundService.class, new Intent("ACTION_START_FOREGROUND_SERVICE"))
                .create().startCommand(0, 1);
    }

    private static String notificationText(ForegroundService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Ringtone.getTitle answers the last segment of the URI here, as no media provider knows the title. */
    private static String currentTitle() {
        return RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE).getLastPathSegment();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    @Test
    public void notificationShowsTheCurrentRingtoneUntilStopped() throws Exception {
        playable();
        // A default ringtone must exist for the notification to show a title.
        RingtoneHelper.setAsRingtone(app(), "One", TestSupport.song("One.mp3", new byte[1]).getPath());
        ServiceController<ForegroundService> controller = startService();
        assertEquals(currentTitle(), notificationText(controller.get()));

        // The stop action, sent as a second start command, must leave the foreground, remove the
        // notification and stop the service.
        controller.withIntent(new Intent("ACTION_STOP_FOREGROUND_SERVICE")).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void notificationSaysUnavailableWithoutADefaultRingtone() {
        // With no default ringtone set, the text is the unavailable message.
        assertEquals(app().getString(R.string.main_unavailable), notificationText(startService().get()));
    }

    private static void press(String button) {
        // An explicit intent to the button receiver, as the notification's buttons send; the
        // action names the button.
        broadcast(new Intent(button).setClass(app(), ForegroundService.PushButtonReceiver.class));
    }

    @Test
    public void notificationButtonsStepThroughTheListAndStop() throws Exception {
        playable();
        ForegroundService service = startService().get();
        press("skipOnClickTag");
        // Skip on an empty list only warns.
        assertEquals("Ringtone List is empty!", ShadowToast.getTextOfLatestToast());

        ringtones("A", "B", "C");
        // With rows present, the first skip goes from index -1 to row A.
        press("skipOnClickTag");
        assertEquals("Ringtone:A", ShadowToast.getTextOfLatestToast());
        assertEquals(currentTitle(), notificationText(service));
        press("prevOnClickTag");
        assertEquals("Ringtone:C", ShadowToast.getTextOfLatestToast()); // back from the first row to the last
        press("skipOnClickTag");
        assertEquals("Ringtone:A", ShadowToast.getTextOfLatestToast()); // on from the last row to the first
        press("skipOnClickTag");
        assertEquals("Ringtone:B", ShadowToast.getTextOfLatestToast());
        assertEquals(currentTitle(), notificationText(service));

        press("stopOnClickTag");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static void call(String state) {
        // Only the state extra is sent, so the call hooks receive no number.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private static void shuffle(boolean enabled, int mode) {
        // Writes the same keys that AppPreferences reads, as the settings screen would.
        new AppPreferences(app()).preferences.edit().putBoolean("shuffleEnabled", enabled).putInt("shuffleMode", mode).apply();
    }

    @Test
    public void callsSetTheNextRingtoneInOrder() throws Exception {
        playable();
        startService();
        ringtones("A", "B", "C");
        shuffle(true, 1);

        call(TelephonyManager.EXTRA_STATE_RINGING);
        // Ringing after idle starts a call, and with the index at -1 the first row, A, is set.
        assertEquals("Ringtone:A", ShadowToast.getTextOfLatestToast());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK); // answering does not start another call
        assertEquals(1, ShadowToast.shownToastCount());
        // Going idle ends the call and sets the next row, B, leaving its index, 1, in the
        // preferences.
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Ringtone:B", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new AppPreferences(app()).getIndex());

        // The ringtone still changes on the next call with no service instance, continuing from
        // index 1 to C.
        ForegroundService.instance = null; // a new process, with the notification stopped
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals("Ringtone:C", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callsSetOnlyARandomRingtoneInRandomMode() throws Exception {
        playable();
        ringtones("A", "B", "C");
        shuffle(true, 0);

        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        // One toast at the start and one at the end of the call, each naming a row picked at
        // random.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(Arrays.asList("Ringtone:A", "Ringtone:B", "Ringtone:C").contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, new AppPreferences(app()).getIndex()); // the order is left where it was
    }

    @Test
    public void callsChangeNothingWhileShufflingIsOff() throws Exception {
        ringtones("A", "B");
        shuffle(false, 1);

        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        // With shuffling off, neither call event sets a ringtone or touches the index.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(-1, new AppPreferences(app()).getIndex());
    }
}
