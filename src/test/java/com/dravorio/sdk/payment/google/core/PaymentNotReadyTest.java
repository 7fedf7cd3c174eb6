/*
 * Checks two calls made too early. Asking for products right after SDKInit, before the store is
 * ready, fails. Paying with no user logged in also fails, each with its own code.
 */
package com.dravorio.sdk.payment.google.core;

import static org.junit.Assert.assertEquals;

import com.dravorio.sdk.HostTestBase;

import org.junit.Test;

public class PaymentNotReadyTest extends HostTestBase {

    @Test
    public void productsBeforeTheStoreIsReadyAndPayWithoutAUserFail() throws Exception {
        bridge.SDKInit();
        bridge.localizedProducts("[\"gem_pack_small\"]");
        assertEquals(52001, awaitJson("ProductsCallback").getInt("code"));

        // The pause comes before pay, and no login is made, so this failure comes from the missing
        // user.
        settle(200);
        bridge.pay("{\"productId\": \"gem_pack_small\"}");
        org.json.JSONObject payment = awaitJson("PaymentCallback");
        assertEquals(21001, payment.getJSONObject("result").getInt("code"));
    }
}
