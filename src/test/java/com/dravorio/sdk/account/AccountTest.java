/*
 * Exercises the account flows through the Unity bridge and PZPlatform against the stub server:
 * guest, session, device-ID and email login, account reset, email bind, order history and the
 * current-user queries. initSdk runs a fresh SDK init before every test. Each result arrives as a
 * PassportCallback whose type tells the flows apart, as the calls here use it: 0 for login, 1 for
 * reset, 2 for email switch and 3 for bind.
 */
package com.dravorio.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class AccountTest extends HostTestBase {

    @Before
    public void initSdk() throws Exception {
        init();
    }

    /**
     * Logs in as a guest with login type 1, fails the test unless the code is 0, and returns the
     * user object.
     */
    private JSONObject guestLogin() throws Exception {
        bridge.login(1);
        JSONObject result = awaitPassport(0);
        assertEquals(0, result.getInt("code"));
        return result.getJSONObject("user");
    }

    @Test
    public void guestLoginCreatesTheAccountThenReturnsIt() throws Exception {
        JSONObject first = guestLogin();
        assertTrue(first.getBoolean("isNew"));
        // A second guest login on the same device returns the same fpId, now with isNew false.
        JSONObject second = guestLogin();
        assertEquals(first.getString("fpId"), second.getString("fpId"));
        assertFalse(second.getBoolean("isNew"));
    }

    @Test
    public void sessionLoginReusesTheStoredSession() throws Exception {
        JSONObject guest = guestLogin();
        // login(0) is session login; it reuses the fpId and sessionKey that the guest login
        // stored.
        bridge.login(0);
        JSONObject result = awaitPassport(0);
        assertEquals("Session Login successful !", result.getString("message"));
        JSONObject user = result.getJSONObject("user");
        assertEquals(guest.getString("fpId"), user.getString("fpId"));
        assertEquals(guest.getString("sessionKey"), user.getString("sessionKey"));
    }

    @Test
    public void staleSessionFallsBackToAutoLogin() throws Exception {
        JSONObject guest = guestLogin();
        // Resetting the server drops the session it knew. Session login then falls back to an
        // ordinary login and gets a new fpId, which the different message confirms.
        server.reset();
        bridge.login(0);
        JSONObject result = awaitPassport(0);
        assertEquals("Login successful !", result.getString("message"));
        assertNotEquals(guest.getString("fpId"), result.getJSONObject("user").getString("fpId"));
    }

    @Test
    public void sessionLoginWithNothingStoredLogsInAsGuest() throws Exception {
        // With no stored session, session login takes the guest path and creates a new user.
        bridge.login(0);
        JSONObject result = awaitPassport(0);
        assertEquals("Login successful !", result.getString("message"));
        assertTrue(result.getJSONObject("user").getBoolean("isNew"));
    }

    @Test
    public void deviceIdLoginKeepsOneAccountPerDevice() throws Exception {
        // The same device ID maps to the same account on each call, and that account differs from
        // the guest account.
        PZPlatform.getInstance().login("device-42");
        String fpId = awaitPassport(0).getJSONObject("user").getString("fpId");
        PZPlatform.getInstance().login("device-42");
        assertEquals(fpId, awaitPassport(0).getJSONObject("user").getString("fpId"));
        assertNotEquals(fpId, guestLogin().getString("fpId"));
    }

    @Test
    public void resetGivesANewAccount() throws Exception {
        String fpId = guestLogin().getString("fpId");
        // With no argument, resetAccount gives a new account. With a client ID, that ID becomes
        // the current client ID.
        PZPlatform.getInstance().resetAccount();
        JSONObject reset = awaitPassport(1).getJSONObject("user");
        assertNotEquals(fpId, reset.getString("fpId"));
        assertTrue(reset.getBoolean("isNew"));

        PZPlatform.getInstance().resetAccount("client-7");
        assertEquals("client-7", awaitPassport(1).getJSONObject("user").getString("clientId"));
        assertEquals("client-7", PZPlatform.getInstance().getCurrentClientId());
    }

    @Test
    public void resetWithoutNetworkIsOffline() throws Exception {
        String clientId = guestLogin().getString("clientId");
        setNetwork(false);
        PZPlatform.getInstance().resetAccount();
        // Without network the reset still answers, with code 20000 and a new client ID. The next
        // session login, still offline, returns that same client ID.
        JSONObject result = awaitPassport(1);
        assertEquals(20000, result.getInt("code"));
        String resetClientId = result.getJSONObject("user").getString("clientId");
        assertNotEquals(clientId, resetClientId);
        bridge.login(0);
        assertEquals(resetClientId, awaitPassport(0).getJSONObject("user").getString("clientId"));
    }

    @Test
    public void emailRegisterLoginAndSwitch() throws Exception {
        bridge.emailRegister("ann@example.com", "secret", "1234");
        JSONObject registered = awaitPassport(0);
        assertTrue(registered.getJSONObject("user").getBoolean("isNew"));
        String fpId = registered.getJSONObject("user").getString("fpId");

        // The third argument chooses between plain login (callback type 0) and switch (type 2);
        // both resolve to the registered fpId.
        bridge.emailLogin("ann@example.com", "secret", false);
        assertEquals(fpId, awaitPassport(0).getJSONObject("user").getString("fpId"));
        bridge.emailLogin("ann@example.com", "secret", true);
        assertEquals(fpId, awaitPassport(2).getJSONObject("user").getString("fpId"));
        bridge.emailLogin("ann@example.com", "wrong", false);
        // A wrong password is reported as code 20017.
        assertEquals(20017, awaitPassport(0).getInt("code"));
    }

    @Test
    public void emailSwitchAndBindReportAnUnreadableOrMissingAnswer() throws Exception {
        guestLogin();
        // For switch, a 200 answer whose body is not JSON gives 20011, and a 502 with an empty
        // body gives 10000; bind is checked only for the non-JSON case.
        server.answer("/api/v1/email_login", 200, "not json");
        bridge.emailLogin("ann@example.com", "secret", true);
        assertEquals(20011, awaitPassport(2).getInt("code"));
        server.answer("/api/v1/email_login", 502, "");
        bridge.emailLogin("ann@example.com", "secret", true);
        assertEquals(10000, awaitPassport(2).getInt("code"));

        server.answer("/api/v1/bind", 200, "not json");
        bridge.emailBind("bob@example.com", "secret", "1234");
        assertEquals(20011, awaitPassport(3).getInt("code"));
    }

    @Test
    public void emailBindAddsTheEmailToTheUser() throws Exception {
        String fpId = guestLogin().getString("fpId");
        bridge.emailBind("bob@example.com", "secret", "1234");
        JSONObject user = awaitPassport(3).getJSONObject("user");
        assertEquals(fpId, user.getString("fpId"));
        assertEquals("bob@example.com", user.getJSONObject("email").getString("openId"));
        bridge.emailLogin("bob@example.com", "secret", false);
        assertEquals(fpId, awaitPassport(0).getJSONObject("user").getString("fpId"));
    }

    @Test
    public void historyOrdersListsThePaidOrders() throws Exception {
        String fpId = guestLogin().getString("fpId");
        // The order is created by posting straight to the payment stub rather than through the
        // SDK. It is then marked paid with a transaction ID on the server, so history has an order
        // to list.
        JSONObject order = new JSONObject(OkHttpUtils.syncPostRequest("https://payment.studio.example/api/v1/create_order",
                new JSONObject().put("fpid", fpId).put("productId", "gem_pack_small").put("amount", 0.99).put("currency", "USD")));
        String orderId = order.getJSONObject("data").getString("orderId");
        server.order(orderId).put("paid", true).put("transaction_id", "GPA.1");

        bridge.historyOrders(30);
        JSONObject history = awaitJson("HistoryOrdersCallback");
        assertEquals(0, history.getInt("code"));
        assertEquals(orderId, history.getJSONArray("orders").getJSONObject(0).getString("orderId"));
        assertEquals("GPA.1", history.getJSONArray("orders").getJSONObject(0).getString("transactionId"));
    }

    @Test
    public void queriesDescribeTheCurrentUser() throws Exception {
        JSONObject guest = guestLogin();
        PZPlatform platform = PZPlatform.getInstance();
        assertEquals(guest.getString("fpId"), platform.getCurrentUserId());
        assertEquals(guest.getString("fpId"), platform.getCurrentUserInfo().getUserId());
        assertEquals(guest.getString("clientId"), platform.getCurrentClientId());
        // getDeviceId must equal the install ID the device helper reports for the activity.
        assertEquals(PZDevice.getDeviceInstallId(activity), platform.getDeviceId());
        assertEquals(guest.getString("fpId"), platform.getOfflineUser().getUserId());
        // A fresh guest account reports isBound false for the type checked here.
        assertFalse(platform.isBound(10));
    }
}
