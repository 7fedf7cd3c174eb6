/*
 * Checks that leaving the app after a login ends the session. focus_out is sent when the game
 * stops. A session_end carrying the old session id and user reaches the server once the
 * application starts again.
 */
package com.dravorio.sdk.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Leaving the app with a session, then starting it again (the foreground count is process-wide).
 */
public class SessionEndTest extends HostTestBase {
    private final PZPlatform platform = PZPlatform.getInstance();

    @Test
    public void sessionEndIsSavedOnLeavingAndSentAtTheNextStart() throws Exception {
        init();
        bridge.login(1);
        awaitPassport(0);
        // Read before leaving, so it can be compared with the session_end sent at the next start.
        String sessionId = PZAnalyticsSDK.session_id;
        awaitEvent("focus_in");

        // Pausing and then stopping the game activity is what sends focus_out.
        game.pause().stop();
        awaitEvent("focus_out");
        // Calling the application's onCreate again plays the next start of the app, which is when
        // the saved session end is sent.
        RuntimeEnvironment.getApplication().onCreate();
        JSONObject sessionEnd = awaitEvent("session_end");
        assertEquals(sessionId, sessionEnd.getString("session_id"));
        assertEquals(platform.getCurrentUserId(), sessionEnd.getString("user_id"));
        assertTrue(sessionEnd.getLong("event_ts") > 0);
    }
}
