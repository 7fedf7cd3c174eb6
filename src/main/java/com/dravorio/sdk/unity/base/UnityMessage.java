/*
 * Bridges SDK events to the Unity game: each listener field turns its callback into a string and
 * hands it to sendMessageToUnity, which delivers it through UnityPlayer.UnitySendMessage to the
 * "PZSDKCallback" game object, calling the method named by one of the callback constants.
 * Structured results go through the inherited ConvertTools formatters, while the push token,
 * notification content, deep-link data, RUM events and the grant flag are passed on as raw
 * strings. All account results share PassportCallback and all payment results share
 * PaymentCallback, so the Unity side tells them apart by the numeric type inside the JSON. The
 * account, payment, purchase, order-history and friend listeners also store their result in the
 * inherited json field.
 */
package com.dravorio.sdk.unity.base;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.PZFriend;
import com.dravorio.sdk.PZSDKListener;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessage extends ConvertTools {

    private static final String TAG = "UnityMessage";

    /**
     * Each value is the name of a method that Unity calls on the receiving game object, so a value
     * must match the script method name exactly or the message is not handled.
     */
    private static final String PASSPORT_INIT_CALLBACK = "PassportInitCallback";
    private static final String PUSH_DEVICE_TOKEN_CALLBACK = "PushDeviceTokenCallback";
    private static final String NOTIFICATION_CALLBACK = "RecvNotificationCallback";
    private static final String DEEP_LINK_CALLBACK = "DeepLinkCallback";
    private static final String PASSPORT_CALLBACK = "PassportCallback";
    private static final String EXIT_CALLBACK = "ExitCallback";
    private static final String PRODUCTS_CALLBACK = "ProductsCallback";
    private static final String PURCHASED_CALLBACK = "PurchasedCallback";
    private static final String PAYMENT_CALLBACK = "PaymentCallback";
    private static final String HISTORY_ORDERS_CALLBACK = "HistoryOrdersCallback";
    private static final String WEB_VIEW_CALLBACK = "WebViewCallback";
    private static final String SURVEY_CALLBACK = "SurveyCallback";
    private static final String SHARE_LINK_CALLBACK = "ShareLinkCallback";
    private static final String SHARE_PHOTO_CALLBACK = "SharePhotoCallback";
    private static final String INVITE_CALLBACK = "InviteCallback";
    private static final String REQUEST_CALLBACK = "RequestCallback";
    private static final String FRIENDS_CALLBACK = "FriendsCallback";
    private static final String RUM_CALLBACK = "RUMCallback";
    private static final String HAS_GRANTED_CALLBACK = "HasGrantedCallback";


    /**
     * Type codes written into PassportCallback results: login 0, reset 1, switch account 2, bind
     * 3, logout 4.
     */
    private static final int TYPE_LOGIN = 0;
    private static final int TYPE_RESET = 1;
    private static final int TYPE_SWITCH_ACCOUNT = 2;
    private static final int TYPE_BIND = 3;
    private static final int TYPE_LOGOUT = 4;

    /**
     * Payment type codes reuse 0 and 1; this cannot clash with the account codes because these
     * values only travel on PaymentCallback.
     */
    private static final int TYPE_PAYMENT = 0;
    private static final int TYPE_REPAIR = 1;

    /**
     * Handles initialization, push, deep-link, account, exit, product, purchase and payment
     * events, each sent to its own Unity method.
     */
    protected PZSDKListener mSDKListener = new PZSDKListener() {
        @Override
        public void onSDKInitFinish(int code, String message) {
            sendMessageToUnity(PASSPORT_INIT_CALLBACK, formatMessage(code, message));
        }

        @Override
        public void onPushDeviceToken(String deviceToken) {
            // The token is sent as a bare string, not wrapped in code and message JSON, so the
            // Unity handler must not parse it as JSON.
            sendMessageToUnity(PUSH_DEVICE_TOKEN_CALLBACK, deviceToken);
        }

        @Override
        public void onNotificationClicked(String messageContent) {
            sendMessageToUnity(NOTIFICATION_CALLBACK, messageContent);
        }

        @Override
        public void onDeepLinkData(String deepLinkData) {
            sendMessageToUnity(DEEP_LINK_CALLBACK, deepLinkData);
        }

        @Override
        public void onLoginFinish(int code, String message, PZUserInfo user) {
            json = formatUserInfoResult(TYPE_LOGIN, code, message, user);
            // The result carries session key and tokens, so only code and message are logged
            Logger.i(TAG, "code: " + code + ", message: " + message);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onResetFinish(int code, String message, PZUserInfo user) {
            // Reset, switch and bind log only code and message for the same reason as login, since
            // their result also carries user credentials.
            json = formatUserInfoResult(TYPE_RESET, code, message, user);
            Logger.i(TAG, "code: " + code + ", message: " + message);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onSwitchAccountFinish(int code, String message, PZUserInfo user) {
            json = formatUserInfoResult(TYPE_SWITCH_ACCOUNT, code, message, user);
            Logger.i(TAG, "code: " + code + ", message: " + message);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onBindFinish(int code, String message, PZUserInfo user) {
            json = formatUserInfoResult(TYPE_BIND, code, message, user);
            Logger.i(TAG, "code: " + code + ", message: " + message);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onUnbindFinish(int code, String message, PZUserInfo user) {
            // An unbind changes the user's bindings, so it is reported as a bind result.
            json = formatUserInfoResult(TYPE_BIND, code, message, user);
            Logger.i(TAG, "code: " + code + ", message: " + message);
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onLogoutFinish(int code, String message) {
            // Logout passes no user, so the JSON holds only type 4, code and message, and logging
            // the whole object exposes no account data.
            json = formatUserInfoResult(TYPE_LOGOUT, code, message, null);
            Logger.i(TAG, json.toString());
            sendMessageToUnity(PASSPORT_CALLBACK, json.toString());
        }

        @Override
        public void onExitFinish(int code, String message) {
            sendMessageToUnity(EXIT_CALLBACK, formatMessage(code, message));
        }

        @Override
        public void onLocalizedProducts(int code, String message,
                List<PZProduct> products) {
            // This local variable hides the inherited field, so unlike the other handlers the json
            // field is not updated here.
            JSONObject json = formatProducts(code, message, products);
            Logger.i(TAG, json.toString());
            sendMessageToUnity(PRODUCTS_CALLBACK, json.toString());
        }

        @Override
        public void onPurchasedFinish(PZOrder order) {
            // Sends the order fields as a flat object with no type, code or message, unlike
            // PaymentCallback, which uses the nested formatOrder shape.
            json = new JSONObject();
            try {
                json.put("userId", order.getUserId());
                json.put("playerId", order.getPlayerId());
                json.put("serverId", order.getServerId());
                json.put("orderId", order.getOrderId());
                json.put("productId", order.getProductId());
                json.put("productName", order.getProductName());
                json.put("payload", order.getPayload());
                json.put("amount", order.getAmount());
                json.put("currency", order.getCurrency());
                json.put("transactionId", order.getTransactionId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendMessageToUnity(PURCHASED_CALLBACK, json.toString());
        }

        @Override
        public void onPayFinish(int code, String message, PZOrder order) {
            // Produces {"type": 0, "result": {"order": {...}, "code", "message"}} on
            // PaymentCallback.
            json = formatOrder(TYPE_PAYMENT, code, message, order);
            Logger.i(TAG, json.toString());
            sendMessageToUnity(PAYMENT_CALLBACK, json.toString());
        }

        @Override
        public void onRepairOrder(int code, String message, PZOrder order) {
            // Same callback and shape as a payment, but with type 1, so Unity can tell a repaired
            // order from a new purchase.
            json = formatOrder(TYPE_REPAIR, code, message, order);
            Logger.i(TAG, json.toString());
            sendMessageToUnity(PAYMENT_CALLBACK, json.toString());
        }
    };

    protected OnHistoryOrdersListener mHistoryOrdersListener = new OnHistoryOrdersListener() {
        @Override
        public void onHistoryOrders(int code, String message, List<PZOrder> orders) {
            json = formatOrders(code, message, orders);
            Logger.i(TAG, json.toString());
            sendMessageToUnity(HISTORY_ORDERS_CALLBACK, json.toString());
        }
    };

    protected WebViewListener mWebViewListener = new WebViewListener() {
        @Override
        public void onWebViewClose(int boardId, String param) {
            // Reuses the plain format, so boardId goes in "code" and param in "message"; for
            // example (3, "x") becomes {"code":3,"message":"x"}.
            sendMessageToUnity(WEB_VIEW_CALLBACK, formatMessage(boardId, param));
        }
    };

    protected SurveyListener mSurveyListener = new SurveyListener() {
        @Override
        public void onSurveyFinish(int code, String message) {
            sendMessageToUnity(SURVEY_CALLBACK, formatMessage(code, message));
        }
    };

    protected ShareLinkListener mShareLinkListener = new ShareLinkListener() {
        @Override
        public void shareLinkCallback(int code, String message) {
            sendMessageToUnity(SHARE_LINK_CALLBACK, formatMessage(code, message));
        }
    };

    protected SharePhotoListener mSharePhotoListener = new SharePhotoListener() {
        @Override
        public void sharePhotoCallback(int code, String message) {
            sendMessageToUnity(SHARE_PHOTO_CALLBACK, formatMessage(code, message));
        }
    };

    /**
     * Both game-request listeners build the same payload and differ only in the Unity method:
     * invites go to InviteCallback.
     */
    protected GameRequestListener inviteRequestListener = new GameRequestListener() {
        @Override
        public void requestCallback(int code, String message, String requestId, List<String> recipients) {
            sendMessageToUnity(INVITE_CALLBACK, formatGameRequestMessage(code, message, requestId, recipients));
        }
    };

    /**
     * General game requests go to RequestCallback.
     */
    protected GameRequestListener requestListener = new GameRequestListener() {
        @Override
        public void requestCallback(int code, String message, String requestId, List<String> recipients) {
            sendMessageToUnity(REQUEST_CALLBACK, formatGameRequestMessage(code, message, requestId, recipients));
        }
    };

    protected FriendListener mFriendListener = new FriendListener() {
        @Override
        public void onFriends(int code, String message, List<PZFriend> friends) {
            json = formatFriends(code, message, friends);
            Logger.i(TAG, json.toString());
            sendMessageToUnity(FRIENDS_CALLBACK, json.toString());
        }
    };

    protected RUMHandleEvent rumHandleEvent = new RUMHandleEvent() {
        @Override
        public void handleEvent(String event) {
            // The event string is forwarded unchanged, with no code or message wrapper.
            sendMessageToUnity(RUM_CALLBACK, event);
        }
    };

    /**
     * Every callback is addressed to the fixed game object name "PZSDKCallback", so the Unity
     * scene needs an object with that exact name to receive any of them.
     */
    private static void sendMessageToUnity(String methodName, String message) {
        UnityPlayer.UnitySendMessage("PZSDKCallback", methodName, message);
    }

    /**
     * The grant flag is forwarded exactly as given, so the Unity handler receives the caller's
     * string rather than a parsed boolean.
     */
    protected void notificationEnable(String isEnable) {
        sendMessageToUnity(HAS_GRANTED_CALLBACK, isEnable);
    }
}
