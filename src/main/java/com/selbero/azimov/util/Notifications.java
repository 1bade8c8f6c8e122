package com.selbero.azimov.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.selbero.azimov.Controller;

/**
 * The intents behind reminder alarms. An alarm is identified by its request code and receiver
 * alone: title and subtitle travel as extras, which don't count when an alarm is cancelled.
 */
public class Notifications {

    public static final String EXTRA_REQUEST_CODE = "request_code";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUBTITLE = "subtitle";

    private Notifications() {
    }

    /** The broadcast that the alarm with this request code sends to the receiver. */
    public static PendingIntent preparePendingIntent(int requestCode, String title, String subtitle,
                                                     Class<?> receiver) {
        Context context = Controller.getContext();
        Intent intent = new Intent(context, receiver);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SUBTITLE, subtitle);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
