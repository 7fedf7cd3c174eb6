/*
 * Converts SDK results (user info, products, orders, friends and game-request recipients) into
 * JSON objects or strings, which the Unity bridge subclass forwards to the game. Every method
 * first replaces the shared json field with a fresh object, fills it from its arguments and adds
 * code and message, so the field always points at the result built most recently. The user-info
 * and single-order formats nest their payload as {"type", "result": {..., "code", "message"}},
 * while the list and plain formats put code and message at the top level. A JSONException is only
 * printed, and the partly filled object is still returned, so no method returns null.
 */
package com.dravorio.sdk.unity.base;

import android.text.TextUtils;

import com.dravorio.sdk.PZFriend;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {

    /**
     * Shared with the UnityMessage subclass, whose listeners also assign it; each format call
     * replaces it rather than reusing it, so an object returned earlier is not changed by later
     * calls.
     */
    protected JSONObject json;
    /**
     * Scratch holder for the nested "result" object, used by formatUserInfoResult and formatOrder.
     */
    private JSONObject data;
    /**
     * Scratch holder for the "user" object, used only by formatUserInfoResult.
     */
    private JSONObject user;

    /**
     * Builds {"type": type, "result": {"user": {...}, "code", "message"}}, where type tells the
     * Unity side which account action produced the result.
     */
    protected JSONObject formatUserInfoResult(int type, int code,
            String message, PZUserInfo userInfo) {
        try {
            json = new JSONObject();
            data = new JSONObject();
            user = new JSONObject();
            // A null userInfo, as passed for logout, leaves "result" with only code and message
            // and no "user" key.
            if (userInfo != null) {
                // Each linked platform account is added only when its social data exists, so an
                // unlinked platform has no key at all under "user".
                if (userInfo.getFacebookSocialData() != null) {
                    JSONObject facebookUser = new JSONObject();
                    // With org.json, putting a null value removes the key, so a platform field
                    // that is null is left out rather than written as JSON null.
                    facebookUser.put("openId", userInfo.getFacebookSocialData()
                            .getId());
                    facebookUser.put("nickname", userInfo
                            .getFacebookSocialData().getName());
                    facebookUser.put("avatarUrl", userInfo
                            .getFacebookSocialData().getAvatar());
                    facebookUser.put("email", userInfo.getFacebookSocialData()
                            .getEmail());
                    facebookUser.put("type", userInfo.getFacebookSocialData()
                            .getType());
                    facebookUser.put("token", userInfo.getFacebookSocialData()
                            .getToken());
                    user.put("facebook", facebookUser);
                }

                if (userInfo.getTwitterSocialData() != null) {
                    JSONObject twitterUser = new JSONObject();
                    twitterUser.put("openId", userInfo.getTwitterSocialData()
                            .getId());
                    twitterUser.put("nickname", userInfo.getTwitterSocialData()
                            .getName());
                    twitterUser.put("avatarUrl", userInfo.getTwitterSocialData()
                            .getAvatar());
                    twitterUser.put("email", userInfo.getTwitterSocialData()
                            .getEmail());
                    twitterUser.put("type", userInfo.getTwitterSocialData()
                            .getType());
                    twitterUser.put("token", userInfo.getTwitterSocialData()
                            .getToken());
                    user.put("twitter", twitterUser);
                }

                if (userInfo.getGoogleSocialData() != null) {
                    JSONObject googleUser = new JSONObject();
                    googleUser.put("openId", userInfo.getGoogleSocialData()
                            .getId());
                    googleUser.put("nickname", userInfo.getGoogleSocialData()
                            .getName());
                    googleUser.put("avatarUrl", userInfo.getGoogleSocialData()
                            .getAvatar());
                    googleUser.put("email", userInfo.getGoogleSocialData()
                            .getEmail());
                    googleUser.put("type", userInfo.getGoogleSocialData()
                            .getType());
                    googleUser.put("token", userInfo.getGoogleSocialData()
                            .getToken());
                    user.put("google", googleUser);
                }

                if (userInfo.getEmailSocialData() != null) {
                    JSONObject emailUser = new JSONObject();
                    emailUser.put("openId", userInfo.getEmailSocialData()
                            .getId());
                    emailUser.put("nickname", userInfo.getEmailSocialData()
                            .getName());
                    emailUser.put("avatarUrl", userInfo.getEmailSocialData()
                            .getAvatar());
                    emailUser.put("email", userInfo.getEmailSocialData()
                            .getEmail());
                    emailUser.put("type", userInfo.getEmailSocialData()
                            .getType());
                    emailUser.put("token", userInfo.getEmailSocialData()
                            .getToken());
                    // This "email" key holds the email-account object and is separate from the
                    // "email" field inside each platform object.
                    user.put("email", emailUser);
                }

                // The gameParams object is always put under "user", even as an empty {} when the
                // SDK supplied no game parameters.
                JSONObject gameParams = new JSONObject();
                if (userInfo.getGameParams() != null) {
                    gameParams.put("host", userInfo.getGameParams().getHost());
                    gameParams.put("port", userInfo.getGameParams().getPort());
                    gameParams.put("status", userInfo.getGameParams().getStatus());
                }
                user.put("clientId", userInfo.getClientId());
                user.put("fpId", userInfo.getUserId());
                user.put("sessionKey", userInfo.getSessionKey());
                user.put("isNew", userInfo.isNew());
                user.put("createTime", userInfo.getUserIdCreateTs());
                user.put("gameParams", gameParams);
                data.put("user", user);
            }
            // Code and message are written whether or not a user was present, so failed calls
            // still carry the error details.
            data.put("code", code);
            data.put("message", message);
            json.put("type", type);
            json.put("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Clears the scratch fields after each call; json is kept because it is the value
        // returned.
        user = null;
        data = null;
        return json;
    }

    /**
     * Builds a flat {"products": [...], "code", "message"} with no type wrapper, because products
     * go to a Unity callback of their own.
     */
    protected JSONObject formatProducts(int code, String message,
            List<PZProduct> products) {
        try {
            json = new JSONObject();
            // A null or empty list leaves out the "products" key entirely, for example (0, "ok",
            // empty) gives just {"code": 0, "message": "ok"}.
            if (products != null && products.size() > 0) {
                JSONArray productArray = new JSONArray();
                for (PZProduct product : products) {
                    JSONObject productObject = new JSONObject();
                    productObject.put("productId", product.getProductId());
                    productObject.put("title", product.getTitle());
                    productObject.put("description", product.getDescription());
                    productObject.put("currency", product.getCurrency());
                    productObject.put("price", product.getPrice());
                    productObject.put("amount", product.getAmount());
                    productArray.put(productObject);
                }
                json.put("products", productArray);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same nesting as formatUserInfoResult; type separates a normal payment from a repaired order,
     * which both reach the same Unity callback.
     */
    protected JSONObject formatOrder(int type, int code, String message,
            PZOrder order) {
        try {
            json = new JSONObject();
            data = new JSONObject();
            // A null order leaves "result" with only code and message.
            if (order != null) {
                JSONObject orderObject = new JSONObject();
                orderObject.put("userId", order.getUserId());
                orderObject.put("playerId", order.getPlayerId());
                orderObject.put("serverId", order.getServerId());
                orderObject.put("orderId", order.getOrderId());
                orderObject.put("productId", order.getProductId());
                orderObject.put("productName", order.getProductName());
                orderObject.put("payload", order.getPayload());
                orderObject.put("amount", order.getAmount());
                orderObject.put("currency", order.getCurrency());
                orderObject.put("transactionId", order.getTransactionId());
                data.put("order", orderObject);
            }
            data.put("code", code);
            data.put("message", message);
            json.put("type", type);
            json.put("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Flat list format that keeps fewer fields per order than formatOrder: userId, playerId,
     * serverId and productName are not included.
     */
    protected JSONObject formatOrders(int code, String message,
            List<PZOrder> orders) {
        try {
            json = new JSONObject();
            // As with products, a null or empty list means no "orders" key.
            if (orders != null && orders.size() > 0) {
                JSONArray orderArray = new JSONArray();
                for (PZOrder order : orders) {
                    JSONObject orderObject = new JSONObject();
                    orderObject.put("orderId", order.getOrderId());
                    orderObject.put("productId", order.getProductId());
                    orderObject.put("transactionId", order.getTransactionId());
                    orderObject.put("payload", order.getPayload());
                    orderObject.put("currency", order.getCurrency());
                    orderObject.put("amount", order.getAmount());
                    orderArray.put(orderObject);
                }
                json.put("orders", orderArray);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Flat {"friends": [{openId, nickname, avatarUrl}, ...], "code", "message"}; the "friends" key
     * is omitted for a null or empty list.
     */
    protected JSONObject formatFriends(int code, String message, List<PZFriend> friendList) {
        try {
            json = new JSONObject();
            if (friendList != null && friendList.size() > 0) {
                JSONArray friendArray = new JSONArray();
                for (PZFriend friend : friendList) {
                    JSONObject friendObject = new JSONObject();
                    friendObject.put("openId", friend.getOpenId());
                    friendObject.put("nickname", friend.getNickname());
                    friendObject.put("avatarUrl", friend.getAvatarUrl());
                    friendArray.put(friendObject);
                }
                json.put("friends", friendArray);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the JSON as a string, not an object, because the listeners pass it straight to
     * Unity.
     */
    protected String formatGameRequestMessage(int code, String message, String requestId,
            List<String> recipients) {
        try {
            json = new JSONObject();
            if (recipients != null && recipients.size() > 0) {
                JSONArray recipientArray = new JSONArray();
                for (String recipient : recipients) {
                    recipientArray.put(recipient);
                }
                json.put("recipients", recipientArray);
            }
            // TextUtils.isEmpty is true for null and for "", so in both cases the requestId key is
            // left out; for example (0, "ok", "", ["a", "b"]) gives recipients ["a", "b"] with
            // code 0 and message "ok" and no requestId.
            if (!TextUtils.isEmpty(requestId)) {
                json.put("requestId", requestId);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Smallest result shape, for example (0, "ok") gives the string {"code":0,"message":"ok"}.
     */
    protected String formatMessage(int code, String message) {
        try {
            json = new JSONObject();
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
