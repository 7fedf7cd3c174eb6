/*
 * Drives Google Play purchases through the Unity bridge against the test's HTTP server. Before
 * each test a player logs in and enters the game, which gives pay the player and server ids its
 * orders carry. Answers come back on PaymentCallback as a type plus a result object, which
 * awaitPassportLike unwraps. In these tests type 0 answers a pay call and type 1 reports a
 * repaired purchase. storeHolds swaps the repository's billing client for one that reports a
 * single paid purchase, so repair by enterGame and by the recheck timer can be tested.
 */
package com.dravorio.sdk.payment.google.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dravorio.sdk.HostTestBase;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PaymentTest extends HostTestBase {
    /**
     * The server's answer for a verified payment: code 0 with the amount and currency.
     */
    private static final String PAID = "{\"code\": 0, \"data\": {\"amount\": 0.99, \"currency\": \"USD\"}}";
    /**
     * A pay request for the small gem pack, shared by several tests.
     */
    private static final String SMALL = "{\"productId\": \"gem_pack_small\", \"productName\": \"Small gems\", \"payload\": \"p1\"}";

    @Before
    public void loggedInPlayer() throws Exception {
        init();
        // Waits after init; PaymentNotReadyTest shows that a products request made before the
        // store is ready fails.
        settle(200);
        bridge.login(1);
        awaitPassport(0);
        // Sets the player and server ids that orders carry; calling enterGame again is also what
        // triggers repair in the repair test.
        bridge.enterGame("{\"playerId\": \"p-1\", \"serverId\": \"s-1\"}");
    }

    @Test
    public void localizedProductsGivesWhatTheStoreKnows() throws Exception {
        // The product id the store does not know is left out rather than failing the call, so only
        // one product comes back.
        bridge.localizedProducts("[\"gem_pack_small\", \"no_such_product\"]");
        JSONObject answer = awaitJson("ProductsCallback");
        assertEquals(0, answer.getInt("code"));
        JSONArray products = answer.getJSONArray("products");
        assertEquals(1, products.length());
        JSONObject small = products.getJSONObject(0);
        assertEquals("Small gem pack", small.getString("title"));
        assertEquals("100 gems", small.getString("description"));
        assertEquals("$0.99", small.getString("price"));
        assertEquals("USD", small.getString("currency"));
        // amount is the price as a number, compared with a small tolerance.
        assertEquals(0.99, small.getDouble("amount"), 0.001);
    }

    @Test
    public void payCreatesTheOrderAndEndsUnpaid() throws Exception {
        bridge.pay(SMALL);
        // The billing flow is launched but no purchase follows, so pay ends with 52002 and the
        // order is not left in the local database.
        JSONObject result = awaitPassportLike("PaymentCallback", 0);
        assertEquals(52002, result.getInt("code"));
        JSONObject order = result.getJSONObject("order");
        assertEquals("gem_pack_small", order.getString("productId"));
        assertEquals("p-1", order.getString("playerId"));
        assertEquals(0.99, order.getDouble("amount"), 0.001);
        // The server's record of the new order must name the same product as the request.
        assertEquals("gem_pack_small", server.order(order.getString("orderId")).getString("product_id"));
        assertTrue(logged("PlayBilling", "billing flow for gem_pack_small order " + order.getString("orderId")));
        assertNull(OperateDatabase.getInstance().queryOrder(order.getString("orderId")));
    }

    @Test
    public void payOfAnUnknownProductOrAStoreFailureIsReported() throws Exception {
        bridge.pay("{\"productId\": \"no_such_product\"}");
        assertEquals(52003, awaitPassportLike("PaymentCallback", 0).getInt("code"));

        // The server is made to return an order id that is already in the local database; pay then
        // fails with 10001.
        PZOrder taken = new PZOrder();
        taken.setOrderId("ORD-TAKEN");
        OperateDatabase.getInstance().insertOrder(taken);
        server.answer("/api/v1/create_order", 200, "{\"code\": 0, \"data\": {\"orderId\": \"ORD-TAKEN\"}}");
        bridge.pay(SMALL);
        assertEquals(10001, awaitPassportLike("PaymentCallback", 0).getInt("code"));
    }

    @Test
    public void aPayWhileAnotherRunsIsIgnored() throws Exception {
        // Products are loaded first, so both pay calls below start from the same ready store.
        bridge.localizedProducts("[\"gem_pack_small\"]");
        awaitJson("ProductsCallback");
        bridge.pay(SMALL);
        // The second pay is sent while the first is still running and must not create a second
        // order.
        bridge.pay(SMALL);
        awaitPassportLike("PaymentCallback", 0);
        // The wait gives any second order time to reach the server before the orders are counted.
        settle(1000);
        assertEquals(1, server.orderCount());
    }

    @Test
    public void unfinishedPurchasesAreRepairedAtEnterGame() throws Exception {
        // Verify answers paid only when the body names token-9; any other token gets 52005.
        server.handle("/api/v1/verify", exchange -> {
            String body = StubServer.read(exchange);
            StubServer.reply(exchange, 200, body.contains("\"token-9\"") ? PAID : "{\"code\": 52005}");
        });
        storeHolds("ORD-9", "token-9");
        bridge.enterGame("{\"playerId\": \"p-1\", \"serverId\": \"s-1\"}");

        JSONObject repaired = awaitPassportLike("PaymentCallback", 1);
        assertEquals(0, repaired.getInt("code"));
        assertEquals("ORD-9", repaired.getJSONObject("order").getString("orderId"));
        assertEquals("GPA.ORD-9", repaired.getJSONObject("order").getString("transactionId"));
        assertEquals("ORD-9", awaitJson("PurchasedCallback").getString("orderId"));
        // After verification the purchase is consumed, and a payment event with the transaction id
        // reaches the log server.
        assertTrue(logged("PlayBilling", "consume token-9"));
        assertEquals("GPA.ORD-9", awaitEvent("payment").getJSONObject("details").getJSONObject("properties")
                .getString("transaction_id"));
    }

    @Test
    public void theTimerRechecksStoredOrders() throws Exception {
        // Every verify call is answered as paid.
        server.answer("/api/v1/verify", 200, PAID);
        PZOrder stored = new PZOrder();
        stored.setOrderId("ORD-10");
        stored.setProductId("gem_pack_small");
        // The order is stored locally, so the recheck timer has something to find.
        OperateDatabase.getInstance().insertOrder(stored);
        storeHolds("ORD-10", "token-10");
        // Idling the main looper through 61 seconds of scheduled work lets the timed recheck run
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("ORD-10", awaitPassportLike("PaymentCallback", 1).getJSONObject("order").getString("orderId"));
        // Once verified, the order is removed from the local database.
        assertNull(OperateDatabase.getInstance().queryOrder("ORD-10"));
    }

    /**
     * The store, as this test plays it, holds a paid, unconsumed purchase of the order.
     */
    private void storeHolds(final String orderId, final String token) throws Exception {
        // The repository is read from PZGooglePlayIAP, and its billing client field is not
        // accessible, so reflection swaps it.
        BillingRepository repository = PZGooglePlayIAP.getInstance().repository;
        Field field = BillingRepository.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        field.set(repository, new BillingClient(repository) {
            @Override
            public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
                try {
                    Purchase purchase = new Purchase(new JSONObject().put("orderId", "GPA." + orderId)
                            .put("productId", "gem_pack_small").put("purchaseToken", token).put("purchaseState", 0)
                            .put("obfuscatedAccountId", orderId).toString(), "signature");
                    listener.onQueryPurchasesResponse(BillingResult.newBuilder().build(),
                            Collections.singletonList(purchase));
                } catch (Exception e) {
                    // JSON-building errors are rethrown unchecked, so they surface from inside the
                    // callback.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Reads the next message on the callback, checks its type, and returns the inner result
     * object.
     */
    private JSONObject awaitPassportLike(String callback, int type) throws Exception {
        JSONObject message = awaitJson(callback);
        assertEquals(type, message.getInt("type"));
        return message.getJSONObject("result");
    }
}
