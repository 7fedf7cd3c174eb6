/*
 * Starts the game activity from an intent that carries both a link and notification data. It
 * checks that neither reaches Unity before SDKInit, and that both arrive once SDKInit runs.
 */
package com.dravorio.sdk.notification;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.unity.PZUnityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The game started by a notification's click or a link, before Unity has set its listeners.
 */
public class ColdStartTest extends HostTestBase {

    @Test
    public void clickAndLinkAreHeldUntilTheListenersAreSet() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("dravorio://gift/9"))
                .putExtra("notification_data", "{\"gift\": 9}");
        // A fresh activity is built from the intent, as a launch by a click would do, and it
        // replaces the base's activity.
        activity = Robolectric.buildActivity(PZUnityActivity.class, open).setup().get();
        // No Unity log line yet shows that nothing was forwarded before the listeners were set.
        assertEquals(0, ShadowLog.getLogsForTag("Unity").size());

        bridge.SDKInit();
        assertEquals("{\"gift\": 9}", await("RecvNotificationCallback"));
        assertEquals("dravorio://gift/9", await("DeepLinkCallback"));
    }
}
