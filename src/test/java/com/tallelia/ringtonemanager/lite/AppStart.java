/*
 * Builds the splash screen, starts the service it requested and prints that service's
 * notification. It then waits for the splash to hand over, builds the welcome screen from the
 * handed-over intent and prints its two texts.
 */
package com.tallelia.ringtonemanager.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part in starting the app, run by the README's start command: Android creates the
 * launcher activity, runs the service it asks for and opens the screen it hands over to.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws InterruptedException {
        Application app = TestSupport.app();
        Robolectric.buildActivity(SplashScreen.class).setup();

        // The splash only requests the service; Robolectric records the intent, and the service is
        // built from it by hand on the next line.
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, running the service's start command
        // so that it posts its foreground notification.
        ForegroundService foreground = Robolectric.buildService(ForegroundService.class, service).create().startCommand(0, 1).get();
        Notification notification = shadowOf(foreground).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));

        // The splash delay runs on its own threads, which hand back to the main looper.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(app).getNextStartedActivity();
        // Built from the captured intent, as Android would start it.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        System.out.println("Welcome status: " + ((TextView) activity.findViewById(R.id.tPermStatus)).getText());
        System.out.println("Welcome message: " + ((TextView) activity.findViewById(R.id.tWelcomeMsg)).getText());
    }
}
