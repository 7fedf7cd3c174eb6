/*
 * Checks what the app sets up at launch and at SDK init: the configuration shipped with the app,
 * the app-data record attached to events, and the callbacks Unity receives from SDKInit. The last
 * test checks that first-launch events are sent only on the first init. Each test gets a fresh
 * server, activity and bridge from HostTestBase's @Before.
 */
package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends HostTestBase {

    @Test
    public void applicationStartReadsTheShippedConfig() throws Exception {
        // Robolectric must be running the SDK's application class; the config values checked next
        // are already loaded before any test code runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PZApplication);
        assertEquals("1001", PZChannelConfig.getInstance().getGameId());
        assertEquals("https://log.studio.example", PZChannelConfig.getInstance().getUrl_MBI());
        assertTrue(PZChannelConfig.getInstance().isOfflineEnable());
        assertEquals("googleplay", new JSONObject(PZPlatform.getInstance().getConfigAttrs()).getString("channel"));

        JSONObject appData = PZAppData.getInstance().toJSON();
        // device_id in the app data must equal the install ID the device helper returns for the
        // same context.
        assertEquals(PZDevice.getDeviceInstallId(activity), appData.getString("device_id"));
        assertEquals("2.5.5", appData.getString("sdk_version"));
        assertEquals("googleplay", appData.getString("pkg_channel"));
        assertFalse(appData.getString("launch_id").isEmpty());
    }

    @Test
    public void sdkInitReportsTokenAndInitToUnity() throws Exception {
        bridge.SDKInit();
        String token = await("PushDeviceTokenCallback");
        // Tokens issued by the stub server start with "stub-".
        assertTrue(token.startsWith("stub-"));
        assertEquals(0, awaitJson("PassportInitCallback").getInt("code"));
        assertEquals("The app run sandbox environment !", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("Adjust", "event adjfirst01"));

        bridge.login(1);
        String fpId = awaitPassport(0).getJSONObject("user").getString("fpId");
        // The token is tied to the user only after login, and that upload runs in the background,
        // so the test waits half a second before reading the server's device map, which is keyed
        // by fpId.
        settle(500);
        assertEquals(token, server.devices().get(fpId));
    }

    @Test
    public void secondStartSendsNoFirstLaunchEvent() throws Exception {
        init();
        // The log is cleared so that only events from the second init are checked.
        clearLog();
        // A second activity built in the same process plays the part of a restart; the SDK's
        // stored state survives, so the init is not a first launch.
        activity = Robolectric.buildActivity(com.dravorio.sdk.unity.PZUnityActivity.class).setup().get();
        init();
        assertFalse(logged("Adjust", "event adjfirst01"));
        assertFalse(logged("FirebaseAnalytics", "event first_launch"));
    }
}
