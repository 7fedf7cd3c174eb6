/*
 * Sends app events to several analytics back ends: the real-time data collector, PZAnalyticsSDK,
 * Adjust, Facebook and Firebase. Facebook is used only when a Facebook app id is configured. Each
 * public method builds one event's parameters and hands them to each back end in turn. The login
 * and payment paths read the current user's ids, so they expect a logged-in user. Launch uses a
 * shared-preferences flag so first-launch events are sent once, and login relies on static session
 * flags held in PZAnalyticsSDK.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dravorio.sdk.BasePlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.FcmUtils;
import com.dravorio.sdk.fcm.PZFirebaseMessagingService;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;

import org.json.JSONObject;

public class Analyze {
    /**
     * Preference file and key of the first-launch flag; the key also serves as the Facebook and
     * Firebase event name.
     */
    private static final String EVENT_PREFS = "event_prefs";
    private static final String EVENT_KEY = "first_launch";

    /**
     * Posts the launch event; the first-launch events are sent only once
     */
    public static void traceLaunch(Context context) {

        // Sent on every launch; the second argument is true when the channel config env is 0.
        PZRealTimeData.getInstance().launchEvent(BasePlatform.getExtendDeviceInfo(),
                                                 PZChannelConfig.getInstance().getEnv() == 0);

        // A missing flag reads as true, so a fresh install counts as a first launch.
        boolean first = context.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE).getBoolean(EVENT_KEY, true);
        if (first) {
            PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getFirstLaunchEventToken_ADJ(), null);
            if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
                PZFacebookHelper.getInstance().traceEvent(EVENT_KEY, null);
            }
            PZFirebaseHelper.getInstance(context).traceEvent(EVENT_KEY, null);
            // The flag is cleared only after the three events are handed off; apply writes it
            // asynchronously.
            context.getSharedPreferences(EVENT_PREFS, Context.MODE_PRIVATE).edit().putBoolean(EVENT_KEY, false).apply();
        } else {
            Logger.i("Not first launch, only post rum event.");
        }
    }

    public static void traceCompleteTutorial(Context context) {
        // No once-only guard here, so every call sends the tutorial event again.
        PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getCompleteTutorialEventToken_ADJ(), null);
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().traceEvent("fb_mobile_tutorial_completion", null);
        }
        PZFirebaseHelper.getInstance(context).traceEvent("complete_tutorial", null);
    }

    /**
     * Traces a user login
     */
    public static void traceLogin(Context context) {
        // A session id is created only when none exists, so a second login in the same process
        // keeps the existing id.
        if (TextUtils.isEmpty(PZAnalyticsSDK.session_id)) {
            PZAnalyticsSDK.session_id = PZUtils.generateUniqueId();
        }

        PZAnalyticsSDK.sharedInstance(context).track("session_start", null);
        PZAnalyticsSDK.isSessionStart = true;

        // launch_end is tracked at most once per process, because the static flag stays true for
        // later logins.
        if (!PZAnalyticsSDK.isLaunchEnd) {
            PZAnalyticsSDK.sharedInstance(context).track("launch_end", null);
            PZAnalyticsSDK.isLaunchEnd = true;
        }

        // Pushes the token held by the messaging service to the server on each login.
        FcmUtils.pushDeviceTokenTOServer(PZFirebaseMessagingService.deviceToken);

        PZRealTimeData.getInstance().loginEvent();

        PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getLoginEventToken_ADJ(), null);

        Bundle params = new Bundle();
        params.putString("device_id", PZDevice.getDeviceInstallId(context));
        // Reads the current user's ids without a null check, so this relies on user info being
        // present once login has happened.
        params.putString("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
        params.putString("client_uuid", PZAccount.getInstance().getCurrentUserInfo().getClientId());
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            PZFacebookHelper.getInstance().traceEvent("login", params);
        }
        PZFirebaseHelper.getInstance(context).traceEvent("login", params);
    }

    public static void traceNewUser(Context context) {
        PZAnalyticsSDK.sharedInstance(context).track("new_user");
        PZRealTimeData.getInstance().newUserEvent();
    }

    /**
     * Traces a completed payment
     */
    public static void tracePayment(Context context, PZOrder order) {
        // PZAnalyticsSDK is handled first; if building its payload fails, the remaining back ends
        // are still called.
        trackPZPayEvent(context, order);

        PZRealTimeData.getInstance().paymentEvent(order);

        // Passing the order makes Adjust record revenue and the transaction id as well as the
        // event.
        PZAdjustHelper.getInstance().traceEvent(PZChannelConfig.getInstance().getPaymentEventToken(), null, order);

        Bundle params = new Bundle();
        params.putString("transactionId", order.getTransactionId());
        if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
            // At this call the bundle holds only transactionId; revenue and currency are added
            // afterwards, for the Firebase event.
            PZFacebookHelper.getInstance().tracePurchase(order.getAmount(), order.getCurrency(), params);
        }
        params.putFloat("revenue", order.getAmount());
        params.putString("currency", order.getCurrency());
        PZFirebaseHelper.getInstance(context).traceEvent("payment", params);

    }

    /**
     * Nests the purchase fields under a "properties" object, e.g.
     * {"properties":{"currency":"USD","price":4.99,...}}. Any exception is printed and that event
     * is not sent.
     */
    private static void trackPZPayEvent(Context context, PZOrder order) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("currency", order.getCurrency());
            properties.put("price", order.getAmount());
            properties.put("transaction_id", order.getTransactionId());
            // The processor name is fixed, and the product type is always empty.
            properties.put("payment_processor", "googleplay");
            properties.put("iap_product_id", order.getProductId());
            properties.put("iap_product_name", order.getProductName());
            properties.put("iap_product_type", "");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("properties", properties);

            PZAnalyticsSDK.sharedInstance(context).track("payment", jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void tracePurchaseDetail(String productId,
                                           String subscriptionProductId,
                                           String purchasesOrSubscriptions) {
        PZRUMHelper.getInstance().tracePurchaseDetail(productId, subscriptionProductId, purchasesOrSubscriptions);
    }

}
