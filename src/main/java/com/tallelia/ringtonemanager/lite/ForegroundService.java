/*
 * Keeps a foreground notification that shows the current default ringtone title, with previous,
 * skip and stop buttons. Each button sends a broadcast to PushButtonReceiver, which calls
 * RingtoneHelper or stops the service through the static instance. RingtoneHelper in turn calls
 * showNotification to refresh the title after a change. Start intents drive the service, and their
 * action either starts or stops the foreground state.
 */
package com.tallelia.ringtonemanager.lite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

public class ForegroundService extends Service {
    /**
     * Created on the first showNotification and then reused, so the icon, title and color are set
     * once; later calls change only the text and the custom view.
     */
    private NotificationCompat.Builder builder = null;

    public ForegroundService() {
        // Publishing the instance here lets the static receiver and RingtoneHelper reach the
        // service; the field stays set after the service stops.
        instance = this;
    }

    //builds pendingintent
    private PendingIntent createPendingIntent(String onClickTag){
        // All three buttons use request code 0 and flags 0; their PendingIntents still stay
        // distinct because intent matching compares the action, which differs per button.
        Intent notificationIntent = new Intent(getApplicationContext(), PushButtonReceiver.class);
        notificationIntent.setAction(onClickTag);
        PendingIntent pendingIntent = PendingIntent.getBroadcast
                (getApplicationContext(), 0, notificationIntent, 0);
        return pendingIntent;
    }

    //receiver for the buttons in the notification
    public static class PushButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null)
                return;
            switch (action){
                case "prevOnClickTag":
                    RingtoneHelper.playPrevious(context);
                    break;
                case "skipOnClickTag":
                    RingtoneHelper.playNext(context);
                    break;
                case "stopOnClickTag":
                    // Stopping goes through the static instance; if no service was ever
                    // constructed, the tap is ignored.
                    if(instance != null)
                        instance.stopService();
                    break;
            }
        }

    }

    private void stopService(){
        // Removes the notification along with the foreground state, then ends the service.
        stopForeground(true);
        stopSelf();
    }

    public static ForegroundService instance;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            // Actions other than these two only reach the default start result below.
            switch (intent.getAction()) {
                case "ACTION_START_FOREGROUND_SERVICE":
                    showNotification();
                    break;
                case "ACTION_STOP_FOREGROUND_SERVICE":
                    stopService();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private String createNotificationChannel(){
        String NOTIFICATION_CHANNEL_ID = "my_service";
        String channelName = "Ringtone Changer Service";
        // Creating a channel with an ID that already exists does not add a second channel, so this
        // can run on every refresh.
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        return NOTIFICATION_CHANNEL_ID;
    }

    protected final void showNotification(){
        Log.i("RML", "startForegroundService()");
        // Below Android O the empty channel ID goes to the builder, since channels do not apply
        // there.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NOTIFICATION_CHANNEL_ID = createNotificationChannel();
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_custom);

        Ringtone ringtone = RingtoneHelper.getCurrentRingtone(getApplicationContext());
        // getCurrentRingtone can return null when no ringtone is resolved, so a fallback string is
        // shown instead.
        String title = ringtone != null ? ringtone.getTitle(getApplicationContext()) : getString(R.string.main_unavailable);
        contentView.setTextViewText(R.id.tvCurrent, title);

        contentView.setOnClickPendingIntent(R.id.ibPrevious,
                createPendingIntent("prevOnClickTag"));
        contentView.setOnClickPendingIntent(R.id.ibSkip,
                createPendingIntent("skipOnClickTag"));
        contentView.setOnClickPendingIntent(R.id.ibShutdown,
                createPendingIntent("stopOnClickTag"));

        if(builder == null) {
            builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle("Current Ringtone:");
            builder.setColor(getResources().getColor(R.color.colorAccent));
        }

        builder.setContentText(title)
                .setCustomContentView(contentView);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Reusing notification id 1 makes each refresh replace the same notification rather than
        // add another one.
        startForeground(1, notification);
        Log.i("RML", "startForeground()");
    }
}
