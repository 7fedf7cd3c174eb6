/*
 * Sends the create-order request to the payment server and turns the answer into a PZOrder. The
 * user and player are read when createOrderRequest is called; the request is then built, posted
 * synchronously and parsed on the pool executor, and the listener is called there with one
 * outcome: 0 with the order, the server's own code and message, 10000 with no response, or 20011
 * when the answer can't be parsed.
 */
package com.dravorio.sdk.payment.google.core;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the payment server.
 */
public class PayHelper {
    /**
     * Package-private so BillingRepository's verify request shares it.
     */
    static final String PAYMENT_BASE_URL = "https://payment.studio.example/api/v1";

    public interface CreateOrderListener {
        void onCreateOrder(int code, String msg, PZOrder order);
    }

    /**
     * Creates the order for the logged-in user and entered player; the answer comes on a pool
     * thread. 10000 when the server can't be reached.
     */
    public static void createOrderRequest(final PZProduct product, final CreateOrderListener listener) {
        // Read on the caller's thread, so the order reflects the user and player at call time.
        final PZUserInfo user = PZAccount.getInstance().getCurrentUserInfo();
        final PZPlayer player = PZPlatform.getPlayer();
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject request = new JSONObject();
                try {
                    request.put("gameId", PZChannelConfig.getInstance().getGameId());
                    request.put("fpid", user.getUserId());
                    request.put("sessionKey", user.getSessionKey());
                    request.put("playerId", player.getPlayerId());
                    request.put("serverId", player.getServerId());
                    request.put("productId", product.getProductId());
                    request.put("productName", product.getProductName());
                    request.put("amount", product.getAmount());
                    request.put("currency", product.getCurrency());
                    request.put("payload", product.getPayload());
                } catch (JSONException e) {
                    // A field that fails to serialize is skipped; the request is still sent.
                    e.printStackTrace();
                }
                String response = OkHttpUtils.syncPostRequest(PAYMENT_BASE_URL + "/create_order", request);
                Logger.i("PZPay create order response=" + response);
                if (response == null) {
                    listener.onCreateOrder(10000, "Create order request, http connect error !", null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt defaults to 0, so an answer without a code passes here and then fails
                    // below on the missing data, giving 20011.
                    int code = json.optInt("code");
                    if (code != 0) {
                        listener.onCreateOrder(code, json.optString("msg"), null);
                        return;
                    }
                    PZOrder order = new PZOrder();
                    // getJSONObject and getString throw on a missing data object or orderId, which
                    // lands in the 20011 branch.
                    order.setOrderId(json.getJSONObject("data").getString("orderId"));
                    // The rest of the order comes from the request's own inputs, not from the
                    // server's answer.
                    order.setUserId(user.getUserId());
                    order.setPlayerId(player.getPlayerId());
                    order.setServerId(player.getServerId());
                    order.setProductId(product.getProductId());
                    order.setProductName(product.getProductName());
                    order.setPayload(product.getPayload());
                    order.setAmount(product.getAmount());
                    order.setCurrency(product.getCurrency());
                    listener.onCreateOrder(0, "Create order successful !", order);
                } catch (JSONException e) {
                    listener.onCreateOrder(20011, "Parse data exception !", null);
                }
            }
        });
    }
}
