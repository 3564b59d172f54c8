/*
 * On boot completion, starts ForegroundService with the same start action the splash screen uses,
 * but only when WelcomeActivity.checkPermissions returns true for the context. API 26 and up use
 * startForegroundService; older versions use startService.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class StartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // equals is called on the constant, so a null action is simply not matched and the
        // broadcast is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (WelcomeActivity.checkPermissions(context)) {
                System.out.println("onReceive");
                Intent startForegroundIntent = new Intent(context, ForegroundService.class);
                startForegroundIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(startForegroundIntent);
                } else {
                    // Pre-O behavior.
                    context.startService(startForegroundIntent);
                }
            }
        }
    }
}
