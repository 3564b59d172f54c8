/*
 * Compares each phone state with the previous one to decide whether a call starts, ends or changes
 * nothing. It then hands the start and the end to two hooks that do nothing unless a subclass
 * overrides them.
 */
package com.tallelia.ringtonemanager.lite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns the phone-state broadcasts into call events. A call starts when the phone rings or goes
 * off-hook from idle, and ends when it goes back to idle. A receiver lives for one broadcast only,
 * so the last state is kept in static fields.
 */
public abstract class RingtoneEventReceiver extends BroadcastReceiver {
    /**
     * Static, so every subclass and every instance in the process shares one call; a fresh process
     * begins again at idle.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static Date callStart;
    private static String callNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            return;
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The same state can be sent twice (with and without the number), which changes nothing.
        if (state == null || state.equals(lastState))
            return;

        String previous = lastState;
        lastState = state;
        if (previous.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            callStart = new Date();
            // When the broadcast carries no number, null is kept and later passed to both hooks.
            callNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            onCallStarted(context, callNumber, callStart);
        } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // The end reports the number and the start time that were saved when the call began.
            onCallEnded(context, callNumber, callStart, new Date());
        }
        // Ringing to off-hook answers the call that already started.
    }

    protected void onCallStarted(Context context, String number, Date start) {
    }

    protected void onCallEnded(Context context, String number, Date start, Date end) {
    }
}
