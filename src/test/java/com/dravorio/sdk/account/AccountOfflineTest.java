/*
 * After one online guest login, a session login with no network returns the stored user with code
 * 20000. Restoring the network makes the SDK log that user in again by itself.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;

import com.dravorio.sdk.HostTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class AccountOfflineTest extends HostTestBase {

    @Test
    public void offlineLoginGivesTheStoredUserThenLogsInWhenTheNetworkReturns() throws Exception {
        init();
        bridge.login(1);
        String fpId = awaitPassport(0).getJSONObject("user").getString("fpId");

        setNetwork(false);
        bridge.login(0);
        JSONObject offline = awaitPassport(0);
        assertEquals(20000, offline.getInt("code"));
        assertEquals(fpId, offline.getJSONObject("user").getString("fpId"));

        // No login call follows this line; the second callback comes only from the connectivity
        // broadcast that setNetwork sends.
        setNetwork(true);
        JSONObject online = awaitPassport(0);
        assertEquals(0, online.getInt("code"));
        assertEquals(fpId, online.getJSONObject("user").getString("fpId"));
    }
}
