/*
 * Checks that when offline mode is off in the account config, calls fail without a login. An email
 * bind before any login gets an error code, and a login made while the network is down fails as
 * well.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;

import com.dravorio.sdk.HostTestBase;

import org.junit.Test;

public class AccountWithoutLoginTest extends HostTestBase {

    @Test
    public void withoutOfflineModeOrLoginTheCallsFail() throws Exception {
        AccountConfig config = new AccountConfig();
        config.setGameId("1001");
        config.setOfflineEnable(false);
        PZAccount.getInstance().init(activity, config, null);
        init();

        bridge.emailBind("bob@example.com", "secret", "1234");
        assertEquals(21001, awaitPassport(3).getInt("code"));

        // The network is cut before this login, so it cannot reach the server and must come back
        // with an error code.
        setNetwork(false);
        bridge.login(1);
        assertEquals(10000, awaitPassport(0).getInt("code"));
    }
}
