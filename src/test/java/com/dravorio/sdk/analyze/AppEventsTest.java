/*
 * Checks the events the SDK sends by itself for one launch and login, the fields and signature
 * they carry, and that session_start is not sent a second time.
 */
package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.utils.PZUtils;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The app's own events, as one launch sends them (the SDK sends some once a process).
 */
public class AppEventsTest extends HostTestBase {
    private final PZPlatform platform = PZPlatform.getInstance();

    @Test
    public void appEventsAreStoredAndUploadedSigned() throws Exception {
        init();
        bridge.login(1);
        awaitPassport(0);
        // Every launch and login event must reach the server before any field is read.
        for (String name : new String[]{"launch_start", "session_start", "launch_end", "new_user"}) {
            awaitEvent(name);
        }
        JSONObject login = awaitEvent("session_start");
        assertEquals("core", login.getString("event_tag"));
        assertEquals("dravorio", login.getString("app_id"));
        assertEquals(platform.getCurrentUserId(), login.getString("user_id"));
        // The signature is the MD5 of a fixed colon-joined prefix followed by the event's own
        // timestamp, so a change to either one changes it.
        assertEquals(PZUtils.md5("0:dravorio.client.bi:stub-mbi-key:" + login.getString("timestamp")),
                login.getString("signature"));

        platform.traceEvent(6, "level_up", "{\"level\": 3}");
        awaitEvent("level_up");
        // Even after a later custom event, session_start has still arrived only once.
        assertEquals(1, received("session_start"));
    }
}
