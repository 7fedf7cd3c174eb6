/*
 * Covers notifications end to end: the permission check and the settings screen, local, custom and
 * repeating notifications, remote messages from Firebase messaging, and links that open the game.
 * Before each test, init() runs and the system NotificationManager is fetched; its Robolectric
 * shadow lists what was posted. A click is played by taking the notification's saved intent and
 * either handing it to the running game as a new intent or starting a fresh activity with it. The
 * tests then read the JSON that Unity receives.
 */
package com.dravorio.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.R;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.unity.PZUnityActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends HostTestBase {
    private final PZPlatform platform = PZPlatform.getInstance();
    /**
     * Set in initSdk before each test; lastPosted and the assertions read from it.
     */
    private NotificationManager manager;

    @Before
    public void initSdk() throws Exception {
        init();
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Takes the last notification the shadow lists, and fails the test if nothing was posted.
     */
    private Notification lastPosted() {
        Notification last = null;
        for (Notification each : shadowOf(manager).getAllNotifications()) {
            last = each;
        }
        assertNotNull("no notification was posted", last);
        return last;
    }

    /**
     * Taps the notification: its intent opens the running game.
     */
    private void click(Notification notification) {
        // The shadow of the PendingIntent keeps the intent it wraps, so the tap is delivered to
        // the running game through onNewIntent.
        game.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    public void notificationEnabledAnswersThroughUnity() throws Exception {
        // The answer reaches Unity as the string true or false; turning notifications off in the
        // shadow flips it.
        bridge.notificationEnabled();
        assertEquals("true", await("HasGrantedCallback"));
        shadowOf(manager).setNotificationsEnabled(false);
        bridge.notificationEnabled();
        assertEquals("false", await("HasGrantedCallback"));

        // The settings intent must name this package so that the system opens this app's own
        // notification page.
        platform.openNotificationSetting();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void localNotificationIsPostedAndItsClickReachesUnity() throws Exception {
        // Arguments are channel id, channel name, title, text, subtext and small icon, as the
        // assertions below read them back.
        platform.displayLocalNotification("events", "Events", "Boss", "The boss is back", "Today", R.drawable.pz_webview_btn_refresh);
        // The channel is created on demand under the given id.
        assertNotNull(manager.getNotificationChannel("events"));
        Notification posted = lastPosted();
        assertEquals("Boss", shadowOf(posted).getContentTitle());
        assertEquals("The boss is back", shadowOf(posted).getContentText());
        assertEquals("Today", posted.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        assertEquals(R.drawable.pz_webview_btn_refresh, posted.getSmallIcon().getResId());

        click(posted);
        // The click's payload reaches Unity with the notification text under message.
        assertEquals("The boss is back", awaitJson("RecvNotificationCallback").getString("message"));
    }

    @Test
    public void clickThatReopensTheClosedGameReachesUnity() throws Exception {
        platform.displayLocalNotification("events", "Events", "Boss", "The boss is back", "Today", R.drawable.pz_webview_btn_refresh);
        // The saved intent is taken before the game is torn down, then used to start a new
        // activity, as a tap on a closed game would.
        Intent open = shadowOf(lastPosted().contentIntent).getSavedIntent();
        game.pause().stop().destroy();
        Robolectric.buildActivity(PZUnityActivity.class, open).setup();
        assertEquals("The boss is back", awaitJson("RecvNotificationCallback").getString("message"));
    }

    @Test
    public void customNotificationHasItsChannelAndLargeIcon() {
        // A custom notification gets a channel whose id is the given name with pz_custom_ in
        // front, and the drawable becomes its large icon.
        platform.displayLocalCustomNotification("horn", "Gift", "A gift waits", "", R.drawable.pz_share_to_facebook);
        assertNotNull(manager.getNotificationChannel("pz_custom_horn"));
        Notification posted = lastPosted();
        assertEquals("A gift waits", shadowOf(posted).getContentText());
        assertNotNull(posted.getLargeIcon());
    }

    @Test
    public void repeatNotificationIsPostedEachTimeTheAlarmFires() throws Exception {
        // The first firing is one minute ahead; the 6 passed below is the repeat interval in
        // hours, as the interval assertion shows.
        long start = System.currentTimeMillis() + 60000;
        platform.displayLocalRepeatNotification("daily", "Daily", "Energy", "Energy is full", 6, start);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(start, alarm.getTriggerAtMs());
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

        // Sending the alarm's PendingIntent by hand and then idling the main looper lets the
        // broadcast run and post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Energy is full", shadowOf(lastPosted()).getContentText());

        // clearAllNotifications removes the shown notifications but keeps the alarm;
        // cancelAllNotifications also drops the schedule.
        platform.clearAllNotifications();
        assertEquals(0, shadowOf(manager).size());
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        platform.cancelAllNotifications();
        assertEquals(null, shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void remoteMessageIsShownAndANewTokenRegistered() throws Exception {
        // setupService creates the service, so its messaging callbacks can be called directly.
        PZFirebaseMessagingService service = Robolectric.setupService(PZFirebaseMessagingService.class);
        // A data-only message: the message key becomes the text, and the other keys travel with
        // the click to Unity.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("message", "Raid starts")
                .addData("raid", "7").build());
        Notification posted = lastPosted();
        assertEquals("Raid starts", shadowOf(posted).getContentText());
        click(posted);
        assertEquals("7", awaitJson("RecvNotificationCallback").getString("raid"));

        bridge.login(1);
        String fpId = awaitPassport(0).getJSONObject("user").getString("fpId");
        // Polls up to 100 times, 50 ms apart, until the server holds a device entry for this user,
        // so the token change below replaces a registered entry.
        for (int i = 0; i < 100 && !server.devices().containsKey(fpId); i++) {
            settle(50);
        }
        // The new token must replace the stored one on the server and also appear in the push
        // token message.
        service.onNewToken("token-2");
        settle(1000);
        assertEquals("token-2", server.devices().get(fpId));
        assertEquals("token-2", new JSONObject(platform.getPushDeviceTokenMessage()).getString("device_token"));
    }

    @Test
    public void linkThatOpensTheGameReachesUnity() {
        // A view intent with a link, sent to the running game, reaches Unity unchanged.
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("dravorio://invite?code=42")));
        assertEquals("dravorio://invite?code=42", await("DeepLinkCallback"));
    }
}
