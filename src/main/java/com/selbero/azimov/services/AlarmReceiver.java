package com.selbero.azimov.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.selbero.azimov.R;
import com.selbero.azimov.model.PrefsGlobal;
import com.selbero.azimov.util.Notifications;

/**
 * Receives a reminder alarm (set for an event or a meeting of the agenda) and shows its
 * notification: the item's name and its time; a tap opens the app. After a reboot, which drops
 * every alarm, it marks the fresh boot, so that the next database open arms the stored
 * reminders again (Model).
 */
public class AlarmReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "reminders";
    public static final String PREF_FRESH_BOOT = "AlarmSetter.PREF_FRESH_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            PrefsGlobal.getInstance().put(PREF_FRESH_BOOT, true);
            return;
        }
        int requestCode = intent.getIntExtra(Notifications.EXTRA_REQUEST_CODE, 0);
        String title = intent.getStringExtra(Notifications.EXTRA_TITLE);
        String subtitle = intent.getStringExtra(Notifications.EXTRA_SUBTITLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setAutoCancel(true);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, requestCode, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        manager.notify(requestCode, builder.build());
    }
}
