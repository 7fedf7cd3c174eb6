/*
 * Exercises the analytics side of the platform: events sent through traceEvent, the attribute maps
 * built for each reporting channel, the messages passed to Unity's RUM callback, and crash
 * reporting. Most tests call init() from the shared base first. The attribute test builds a
 * PZAppData by hand to compare it before and after initialize, and the RUM test starts through
 * bridge.SDKInit() instead. Results are read back in three ways: log lines under each client's
 * tag, events that reach the server's log endpoint, and JSON sent to Unity callbacks.
 */
package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;
import com.dravorio.sdk.bugly.PZBuglyHelper;
import com.dravorio.sdk.utils.PZDevice;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AnalyticsTest extends HostTestBase {
    /**
     * Reached through getInstance(), so every test here works on the same shared platform object.
     */
    private final PZPlatform platform = PZPlatform.getInstance();

    @Test
    public void eventsAreKeptWhileTheLogServerIsDown() throws Exception {
        init();
        // The log endpoint answers 503 for now, so the first event cannot be delivered.
        server.answer("/log", 503, "{}");
        platform.traceEvent(6, "while_down", null);
        // Gives the upload time to meet the 503 before the endpoint is given back its normal
        // handling.
        settle(1500);
        server.handle("/log", null);
        platform.traceEvent(6, "back_up", null);
        // Both events must arrive: the one traced while the endpoint failed has to be kept and
        // sent later, not dropped.
        awaitEvent("back_up");
        awaitEvent("while_down");
    }

    @Test
    public void traceEventRoutesBySource() throws Exception {
        init();
        // The first argument picks the route: 1 reaches the Facebook log, 2 Firebase, 3 Adjust
        // (the name is used as the event token), and 6 the log server.
        platform.traceEvent(1, "fb_event", "{\"a\": 1}");
        platform.traceEvent(2, "firebase_event", "{\"b\": \"x\"}");
        platform.traceEvent(3, "adjtoken3", "{\"c\": true}");
        // Source 4 must reach neither the Facebook nor the Firebase client, as the last assertion
        // checks.
        platform.traceEvent(4, "dropped_event", null);
        // Details that are not valid JSON: the event is logged under the PZPlatform tag and never
        // uploaded.
        platform.traceEvent(6, "broken_event", "{not json");
        platform.traceEvent(6, "custom_event", "{\"d\": 2}");
        assertTrue(logged("FacebookEvents", "event fb_event"));
        assertTrue(logged("FirebaseAnalytics", "event firebase_event"));
        // The Adjust log line shows a parameter map that begins with device_id.
        assertTrue(logged("Adjust", "event adjtoken3 {device_id="));
        assertEquals(2, awaitEvent("custom_event").getJSONObject("details").getInt("d"));
        // Events from source 6 arrive on the server tagged custom, with the details parsed into an
        // object.
        assertEquals("custom", awaitEvent("custom_event").getString("event_tag"));
        assertTrue(logged("PZPlatform:", "broken_event"));
        // Zero arrivals at the server proves the event with broken details was not sent.
        assertEquals(0, received("broken_event"));
        assertFalse(logged("FacebookEvents", "dropped_event") || logged("FirebaseAnalytics", "dropped_event"));
    }

    @Test
    public void tutorialPropertiesAndTimeoutReachTheClients() throws Exception {
        init();
        // One tutorial call fans out to all three clients, each under its own event name.
        platform.traceCompleteTutorial();
        assertTrue(logged("Adjust", "event adjtutor01"));
        assertTrue(logged("FacebookEvents", "event fb_mobile_tutorial_completion"));
        assertTrue(logged("FirebaseAnalytics", "event complete_tutorial"));
        // User properties given as JSON from Unity reach Firebase as name=value pairs.
        bridge.setUserProperties("{\"vip\": 2}");
        assertTrue(logged("FirebaseAnalytics", "user property vip=2"));
        platform.setSessionTimeoutDuration(60000);
        assertTrue(logged("FirebaseAnalytics", "session timeout 60000 ms"));
    }

    @Test
    public void attributesDescribeDeviceGameAndUser() throws Exception {
        // Game info is set before init(), so the attributes built at start can carry the game
        // version, resource version and language.
        bridge.setGameInfo("{\"gameLanguage\": \"en\", \"gameVersion\": \"1.2\", \"resVersion\": \"7\"}");
        init();
        // Login gives the fpId that the BI map and the MBI basics must carry as the user.
        bridge.login(1);
        String fpId = awaitPassport(0).getJSONObject("user").getString("fpId");

        JSONObject kpi = new JSONObject(platform.getKPIAttrs());
        assertEquals("1.2", kpi.getString("game_version"));
        assertEquals("googleplay", kpi.getString("pkg_channel"));
        Map<String, Object> bi = platform.getBIAttrs();
        assertEquals(fpId, bi.get("fpid"));
        assertEquals("7", bi.get("res_version"));
        JSONObject basics = new JSONObject(platform.getMBIBasics());
        assertEquals(fpId, basics.getString("user_id"));
        assertEquals("dravorio", basics.getString("app_id"));
        // The session id in the basics must match the one held in PZAnalyticsSDK's static field.
        assertEquals(PZAnalyticsSDK.session_id, basics.getString("session_id"));
        JSONObject properties = new JSONObject(platform.getMBIProperties());
        assertEquals("en", properties.getString("lang"));
        assertEquals("1001", new JSONObject(platform.getConfigAttrs()).getString("gameId"));
    }

    @Test
    public void attributesAskedForBeforeStartAreBuiltAgainAtStart() {
        // A PZAppData that has never been initialized answers each device field with an empty
        // string, not null.
        PZAppData data = new PZAppData();
        assertEquals("", data.getRUMAttrs().get("device_id"));
        assertEquals("", data.getKPIAttrs().get("os"));
        assertEquals("", data.getMBIAttrs().get("screen_size"));

        // initialize builds the maps again, so the same getters now return real device values and
        // the given app id.
        data.initialize(RuntimeEnvironment.getApplication(), "dravorio");
        // The expected value is read from PZDevice, which both the RUM and the MBI maps must agree
        // with.
        String deviceId = PZDevice.getDeviceInstallId(RuntimeEnvironment.getApplication());
        assertEquals(deviceId, data.getRUMAttrs().get("device_id"));
        assertEquals("dravorio", data.getRUMAttrs().get("app_id"));
        assertEquals("android", data.getKPIAttrs().get("os"));
        assertEquals(deviceId, data.getMBIAttrs().get("device_id"));
    }

    @Test
    public void kpiEventsReachUnityAsRum() throws Exception {
        // RUM handling is switched on and extra device attributes are given before SDKInit, so
        // even the launch message carries them.
        bridge.setRUMHandleEvent();
        bridge.setExtendDeviceAttrs("{\"gpu\": \"stub-gpu\"}");
        bridge.SDKInit();
        // Each RUMCallback message holds ev and attrs; the first one after init is a kpi launch.
        JSONObject launch = awaitJson("RUMCallback");
        assertEquals("kpi", launch.getString("ev"));
        assertEquals("launch", launch.getJSONObject("attrs").getString("msg_type"));
        assertEquals("stub-gpu", launch.getJSONObject("attrs").getString("gpu"));

        bridge.login(1);
        // After login, messages of these three types must arrive in this order; any other types in
        // between are read and skipped.
        String[] expected = {"login", "new_user", "api_request"};
        for (String msgType : expected) {
            JSONObject rum;
            // Keeps reading until the wanted type comes; if it never comes, the loop stays waiting
            // on awaitJson.
            do {
                rum = awaitJson("RUMCallback");
            } while (!rum.getJSONObject("attrs").getString("msg_type").equals(msgType));
        }
    }

    @Test
    public void crashReportsCarryUserKeysAndExceptions() throws Exception {
        init();
        // The crash user id, a custom key given as JSON from Unity, and a non-fatal exception each
        // show up in the Crashlytics log.
        platform.setCrashUserId("u-1");
        bridge.setCrashCustomKey("{\"stage\": \"boss\"}");
        platform.recordException("IndexError", "out of range", "at Boss.Attack()");
        assertTrue(logged("Crashlytics", "user id u-1"));
        assertTrue(logged("Crashlytics", "key stage=boss"));
        assertTrue(logged("Crashlytics", "non-fatal IndexError: out of range"));

        // The Bugly helper is created against the test activity before its user is set, and both
        // steps are checked by log line.
        PZBuglyHelper.getInstance().onCreate(activity);
        PZBuglyHelper.getInstance().setUserId("u-1");
        assertTrue(logged("Bugly", "init appId=bugly-stub-app"));
        assertTrue(logged("Bugly", "user u-1"));
    }
}
