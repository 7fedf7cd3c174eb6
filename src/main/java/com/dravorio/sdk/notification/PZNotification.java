/*
 * Builds and posts local and push notifications through Android's NotificationManager, creating
 * the channel first on Android 8 and later. Each click intent reopens the launcher activity as
 * single-top with a notification_data extra. For local notifications that extra is JSON of the
 * title and message; for push notifications it is the raw data. Repeating notifications are
 * scheduled as AlarmManager broadcasts to PZNotificationReceiver, and their request codes are
 * saved in private SharedPreferences so cancelAllNotifications can find and cancel them.
 */
package com.dravorio.sdk.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravorio.sdk.utils.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local and remote notifications. A click opens the app's launcher activity with the
 * notification's content in the "notification_data" extra, which PZNotificationWrapper hands to
 * the game.
 */
public class PZNotification {
    /**
     * Used when a caller passes an empty channel id, and for every push notification.
     */
    private static final String DEFAULT_CHANNEL = "pz_default";
    private static final String PREFS = "com.dravorio.sdk.notification";
    /**
     * A string set holding the decimal request codes of scheduled repeating alarms.
     */
    private static final String KEY_ALARMS = "alarms";

    /**
     * Starts listening for clicks before the first activity is created, so a click that starts
     * the app is not missed.
     */
    public static void startLocalNotificationService(Context context) {
        PZNotificationWrapper.getInstance();
    }

    public static boolean isNotificationEnabled(Context context) {
        return manager(context).areNotificationsEnabled();
    }

    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Needed because the context may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void displayLocalNotification(Context context, String channelId, String channelName, String title,
                                                String message, String summary, int smallIconResourceId,
                                                boolean ongoing) {
        // A zero smallIconResourceId falls back to the app icon; the click data is the title and
        // message as JSON.
        Notification.Builder builder = builder(context, channelId, channelName, null)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(smallIcon(context, smallIconResourceId))
                .setOngoing(ongoing)
                .setContentIntent(clickIntent(context, content(title, message)));
        // An empty or null summary sets no sub text.
        if (!TextUtils.isEmpty(summary)) {
            builder.setSubText(summary);
        }
        post(context, builder);
    }

    /**
     * The sound is a raw resource named soundName, on a channel of its own.
     */
    public static void displayLocalCustomNotification(Context context, String soundName, String title, String message,
                                                      String summary, int largeIcon) {
        // The channel id is pz_custom_ followed by soundName, so a sound named coin uses
        // pz_custom_coin. A channel's sound is fixed once the channel is created, so each sound
        // needs its own id.
        Notification.Builder builder = builder(context, "pz_custom_" + soundName, soundName, sound(context, soundName))
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(smallIcon(context, 0))
                .setContentIntent(clickIntent(context, content(title, message)));
        if (!TextUtils.isEmpty(summary)) {
            builder.setSubText(summary);
        }
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        post(context, builder);
    }

    /**
     * Posts the notification every repeatHour hours from timeInMillis, through
     * PZNotificationReceiver.
     */
    public static void displayLocalRepeatNotification(Context context, String channelId, String channelName,
                                                      String title, String message, int repeatHour,
                                                      long timeInMillis) {
        // Masking with 0x7fffffff clears the sign bit, so the code is non-negative; calls in the
        // same millisecond get the same code and share one PendingIntent under
        // FLAG_UPDATE_CURRENT.
        int requestCode = (int) (System.currentTimeMillis() & 0x7fffffff);
        Intent intent = new Intent(context, PZNotificationReceiver.class)
                .putExtra("channelId", channelId)
                .putExtra("channelName", channelName)
                .putExtra("title", title)
                .putExtra("message", message);
        PendingIntent alarm = PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A repeatHour of 24 gives 24 × 3,600,000 = 86,400,000 ms between posts; the first alarm
        // fires at timeInMillis in wall-clock time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeInMillis, repeatHour * AlarmManager.INTERVAL_HOUR, alarm);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied, because the set returned by getStringSet must not be modified in place.
        Set<String> alarms = new HashSet<>(sp.getStringSet(KEY_ALARMS, new HashSet<String>()));
        // Kept so cancelAllNotifications can rebuild a matching PendingIntent later.
        alarms.add(String.valueOf(requestCode));
        sp.edit().putStringSet(KEY_ALARMS, alarms).apply();
    }

    /**
     * Removes the notifications shown.
     */
    public static void clearAllNotifications(Context context) {
        manager(context).cancelAll();
    }

    /**
     * Removes the notifications shown and those scheduled.
     */
    public static void cancelAllNotifications(Context context) {
        clearAllNotifications(context);
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String requestCode : sp.getStringSet(KEY_ALARMS, new HashSet<String>())) {
            // PendingIntent matching ignores extras, so an intent with the same component and
            // request code identifies the scheduled alarm.
            PendingIntent alarm = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode),
                    new Intent(context, PZNotificationReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.cancel(alarm);
        }
        // The list is removed after cancelling, so a second call finds nothing to cancel.
        sp.edit().remove(KEY_ALARMS).apply();
    }

    /**
     * A push message; a click hands the message's whole data to the game.
     */
    public static void displayRemoteNotification(String message, String audioFileName, String data, Context context) {
        // The app's label serves as both the title and the channel name.
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Notification.Builder builder = builder(context, DEFAULT_CHANNEL, title, sound(context, audioFileName))
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(smallIcon(context, 0))
                .setContentIntent(clickIntent(context, data));
        post(context, builder);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns an auto-cancelling builder; an empty channelId becomes pz_default, and an empty
     * channelName becomes the id.
     */
    private static Notification.Builder builder(Context context, String channelId, String channelName, Uri sound) {
        String id = TextUtils.isEmpty(channelId) ? DEFAULT_CHANNEL : channelId;
        // Channels exist from Android 8.0 (API 26) on; creating one whose id already exists leaves
        // its settings as they were.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, TextUtils.isEmpty(channelName) ? id : channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (sound != null) {
                channel.setSound(sound, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            manager(context).createNotificationChannel(channel);
            return new Notification.Builder(context, id).setAutoCancel(true);
        }
        Notification.Builder builder = new Notification.Builder(context).setAutoCancel(true);
        if (sound != null) {
            builder.setSound(sound);
        }
        return builder;
    }

    /**
     * Tries the given id first, then the app icon, then the system info icon when the app has no
     * icon.
     */
    private static int smallIcon(Context context, int resourceId) {
        if (resourceId != 0) {
            return resourceId;
        }
        int appIcon = context.getApplicationInfo().icon;
        return appIcon != 0 ? appIcon : android.R.drawable.ic_dialog_info;
    }

    private static Uri sound(Context context, String soundName) {
        if (TextUtils.isEmpty(soundName)) {
            return null;
        }
        // getIdentifier returns 0 when no raw resource has that name, which yields null rather
        // than a URI to nothing.
        int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
        return resId == 0 ? null : Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    private static String content(String title, String message) {
        JSONObject json = new JSONObject();
        try {
            // Android's JSONObject drops a key put with a null value, so a null title or message
            // is left out of the JSON.
            json.put("title", title);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static PendingIntent clickIntent(Context context, String data) {
        // Falls back to a bare MAIN intent for the package when there is no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // With SINGLE_TOP, a running top instance receives the click through onNewIntent instead
        // of a new instance being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification_data", data);
        // A fresh request code for each call keeps each notification's PendingIntent and its extra
        // separate; with one shared code, FLAG_UPDATE_CURRENT would overwrite earlier extras.
        return PendingIntent.getActivity(context, (int) (System.nanoTime() & 0x7fffffff), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void post(Context context, Notification.Builder builder) {
        // Masked to a non-negative int; each post gets a new id, so notifications stack instead of
        // replacing one another.
        int id = (int) (System.nanoTime() & 0x7fffffff);
        manager(context).notify(id, builder.build());
        Logger.i("Notification posted, id=" + id);
    }
}
