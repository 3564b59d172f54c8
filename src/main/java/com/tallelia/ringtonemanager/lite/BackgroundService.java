/*
 * Runs a main-thread Handler loop that starts 15 seconds after creation and then reposts an empty
 * runnable every 10 seconds until the service is destroyed. It does no other work.
 */
package com.tallelia.ringtonemanager.lite;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class BackgroundService extends Service {
    public BackgroundService() {}

    /**
     * run() and onDestroy both use this field, and removeCallbacks only removes posts of this
     * exact object.
     */
    public static Runnable tickRunnable;
    public Context context = this;
    public Handler handler = null;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        handler = new Handler();

        tickRunnable = new Runnable() {
            public void run() {
                // Reposts itself every 10 000 ms until onDestroy removes it.
                handler.postDelayed(tickRunnable, 10000);
            }
        };
        handler.postDelayed(tickRunnable, 15000);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tickRunnable);
    }

    @Override
    public void onStart(Intent intent, int startid) {
    }
}
