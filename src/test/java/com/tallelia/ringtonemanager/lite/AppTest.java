/*
 * Drives the start-up screens through Robolectric and checks where each one leads by reading the
 * next intent recorded as started. Permissions and the write-settings app op are set inside each
 * test, and the boot test shows that none are held at the start. The walkthrough's permission
 * results are fed in by hand, because no system dialog answers them.
 */
package com.tallelia.ringtonemanager.lite;

import static com.tallelia.ringtonemanager.lite.TestSupport.app;
import static com.tallelia.ringtonemanager.lite.TestSupport.grantAll;
import static com.tallelia.ringtonemanager.lite.TestSupport.idle;
import static com.tallelia.ringtonemanager.lite.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Start, boot, the welcome screen and the permission walkthrough. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see successive
     * screens. Explicit intents give their class name, implicit ones such as settings screens give
     * their action, and null means nothing was started.
     */
    private static String nextScreen() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void splashStartsTheServiceAndOpensWelcome() throws InterruptedException {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // The splash asks for the service with an explicit component and the start action.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        assertEquals("ACTION_START_FOREGROUND_SERVICE", service.getAction());

        // The screen change comes after the splash delay, so the test polls for it rather than
        // idling once.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(WelcomeActivity.class.getName(), nextScreen());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAllPermissions() {
        // Without permissions the boot broadcast must not start the service; idle lets the
        // receiver run before the check.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        grantAll();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals("ACTION_START_FOREGROUND_SERVICE", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void welcomeLeadsToTheWalkthroughWithoutPermissions() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(app().getString(R.string.perm_denied), ((TextView) welcome.findViewById(R.id.tPermStatus)).getText().toString());
        assertEquals(app().getString(R.string.app_message_firstwelcome), ((TextView) welcome.findViewById(R.id.tWelcomeMsg)).getText().toString());

        // "Never show" is kept only once the permissions are held.
        ((CheckBox) welcome.findViewById(R.id.cbNeverShow)).setChecked(true);
        welcome.findViewById(R.id.bContinue).performClick();
        assertEquals(PermissionActivity.class.getName(), nextScreen());
        // The welcome screen closes itself when it hands over to the walkthrough.
        assertTrue(welcome.isFinishing());
        grantAll();
        // A new welcome screen starts nothing even though the permissions are now held, because
        // the tick given without them was not kept.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertNull(nextScreen());
    }

    @Test
    public void welcomeLeadsHomeWithPermissionsAndNeverShowSkipsIt() {
        grantAll();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(app().getString(R.string.perm_granted), ((TextView) welcome.findViewById(R.id.tPermStatus)).getText().toString());
        assertEquals(app().getString(R.string.app_message_grantedwelcome), ((TextView) welcome.findViewById(R.id.tWelcomeMsg)).getText().toString());

        ((CheckBox) welcome.findViewById(R.id.cbNeverShow)).setChecked(true);
        welcome.findViewById(R.id.bContinue).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());

        // With the choice kept, a second welcome screen forwards straight to the home screen and
        // finishes.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen());
        assertTrue(again.isFinishing());
    }

    /**
     * Sets the write-settings app op for this app's uid, which decides what page 2's button does.
     */
    private static void writeSettings(int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void walkthroughGrantsSkipsAndDeniesThenReturnsToWelcome() {
        PermissionActivity walkthrough = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // All four pages share one title view, so each page is recognised by its text.
        TextView title = walkthrough.findViewById(android.R.id.title);

        // Page 1: reading storage, granted.
        assertEquals(app().getString(R.string.title_get_external), title.getText().toString());
        walkthrough.findViewById(android.R.id.button1).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(walkthrough).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted in the shadow before the result is delivered by hand with
        // request code 1, so a recheck by the walkthrough also sees it.
        walkthrough.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});

        // Page 2: writing settings opens its settings screen until it may write.
        assertEquals(app().getString(R.string.title_write_settings), title.getText().toString());
        // In errored mode the app may not write settings, so the button opens the system screen
        // instead of moving on.
        writeSettings(AppOpsManager.MODE_ERRORED);
        walkthrough.findViewById(android.R.id.button1).performClick();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextScreen());
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Once writing is allowed, the same button moves on to page 3.
        walkthrough.findViewById(android.R.id.button1).performClick();

        // Page 3: writing storage, skipped before it was ever asked: the app's details open.
        assertEquals(app().getString(R.string.title_write_external), title.getText().toString());
        walkthrough.findViewById(android.R.id.button2).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextScreen());

        // Page 4: phone state, denied for good: the app's details open and the page stays.
        assertEquals(app().getString(R.string.title_phone_state), title.getText().toString());
        walkthrough.findViewById(android.R.id.button1).performClick();
        // Unlike page 3, this page remains after the details screen opens, so the permission can
        // be granted and the button pressed again.
        walkthrough.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextScreen());
        assertEquals(app().getString(R.string.title_phone_state), title.getText().toString());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the last permission held, the button returns to the welcome screen and the
        // walkthrough finishes.
        walkthrough.findViewById(android.R.id.button1).performClick();
        assertEquals(WelcomeActivity.class.getName(), nextScreen());
        assertTrue(walkthrough.isFinishing());
    }
}
