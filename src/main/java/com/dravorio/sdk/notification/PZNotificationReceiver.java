/*
 * Receives the broadcast for a repeating local notification and posts one built from its channel
 * and text extras.
 */
package com.dravorio.sdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fires for a repeating local notification and posts it.
 */
public class PZNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Summary is null, icon 0 and the flag false; a missing extra arrives as null.
        PZNotification.displayLocalNotification(context, intent.getStringExtra("channelId"),
                intent.getStringExtra("channelName"), intent.getStringExtra("title"),
                intent.getStringExtra("message"), null, 0, false);
    }
}
