/*
 * Wraps the Adjust SDK. onAppCreate configures it with the app token from the channel config and
 * registers activity lifecycle callbacks so Adjust hears every resume and pause. traceEvent builds
 * and sends one event. onAppCreate must run before traceEvent, because it sets the context used to
 * read the device install id. Every event carries the device id and the current user's fpid and
 * client uuid as callback parameters.
 */
package com.dravorio.sdk.analyze;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;

import java.util.Map;

public class PZAdjustHelper {

    private Context mContext;

    private PZAdjustHelper() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still missing, and the
     * second check stops two threads from each building one.
     */
    public static PZAdjustHelper getInstance() {
        if (_instance == null) {
            synchronized (PZAdjustHelper.class) {
                if (_instance == null) {
                    _instance = new PZAdjustHelper();
                }
            }
        }
        return _instance;
    }

    /**
     * volatile, so a thread that sees a non-null value also sees a fully built object.
     */
    private static volatile PZAdjustHelper _instance;

    public void onAppCreate(Application application, boolean isEnv) {
        mContext = application;

        AdjustConfig config;
        // isEnv true sends events to the Adjust sandbox environment; false sends them to
        // production.
        if (isEnv) {
            config = new AdjustConfig(application, PZChannelConfig.getInstance().getAppToken_ADJ(),
                    "sandbox");
        } else {
            config = new AdjustConfig(application, PZChannelConfig.getInstance().getAppToken_ADJ(),
                    "production");
        }

        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * Only resume and pause are forwarded; the other lifecycle hooks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    public void traceEvent(String event, Map<String, Object> params) {
        // With no order, the event carries no revenue or order id.
        traceEvent(event, params, null);
    }

    public void traceEvent(String event, Map<String, Object> params, PZOrder order) {
        AdjustEvent adjustEvent = new AdjustEvent(event);

        adjustEvent.addCallbackParameter("device_id", PZDevice.getDeviceInstallId(mContext));
        // The current user info is read without a null check, so events assume a user object
        // exists.
        adjustEvent.addCallbackParameter("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
        adjustEvent.addCallbackParameter("client_uuid", PZAccount.getInstance().getCurrentUserInfo().getClientId());

        if (null != params) {
            for (String key : params.keySet()) {
                // Values become strings through String.valueOf, e.g. Integer 3 becomes "3" and a
                // null value becomes "null".
                adjustEvent.addCallbackParameter(key, String.valueOf(params.get(key)));
            }
        }

        if (null != order) {
            adjustEvent.setOrderId(order.getTransactionId());
            // E.g. an order of 4.99 in "USD" records revenue 4.99 USD, with its transaction id as
            // the order id.
            adjustEvent.setRevenue(order.getAmount(), order.getCurrency());
        }

        Adjust.trackEvent(adjustEvent);
    }

}
