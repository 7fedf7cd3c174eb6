/*
 * Sets up Adjust attribution tracking at application start and sends tagged events to it.
 * onAppCreate must run first: it builds the config from the channel's Adjust app token, picks the
 * sandbox or production environment, starts the SDK and registers lifecycle callbacks that forward
 * each activity resume and pause to Adjust. traceEvent then stamps every event with the device
 * install id and the current user's ids, merges the caller's parameters and, for a purchase, adds
 * the order's id and revenue.
 */
package com.dravorio.sdk.adjust;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;

import java.util.Map;

public class PZAdjustHelper {

    private static PZAdjustHelper _instance;

    private PZAdjustHelper() { }

    /**
     * Double-checked lazy singleton; the second null test inside the lock keeps two threads from
     * each building an instance.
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

    public void onAppCreate(Application application, boolean isSandbox) {
        AdjustConfig config = isSandbox ? new AdjustConfig(application, PZChannelConfig.getInstance().getAppToken_ADJ(), AdjustConfig.ENVIRONMENT_SANDBOX) :
                new AdjustConfig(application, PZChannelConfig.getInstance().getAppToken_ADJ(), AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.onCreate(config);
        // Registering on the application means every activity's resume and pause reaches Adjust,
        // without each activity calling it.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    public void traceEvent(String eventName) {
        traceEvent(eventName, null, null);
    }

    public void traceEvent(String eventName, Map<String, String> callbackParams, PZOrder order) {
        AdjustEvent event = new AdjustEvent(eventName);
        event.addCallbackParameter("device_id", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
        event.addCallbackParameter("fpid", PZAccount.getInstance().getCurrentUserInfo().getUserId());
        event.addCallbackParameter("client_uuid", PZAccount.getInstance().getCurrentUserInfo().getClientId());

        // A null map adds nothing beyond the three identity parameters.
        if (callbackParams != null) {
            for (String key : callbackParams.keySet()) {
                String value = callbackParams.get(key);
                event.addCallbackParameter(key, value);
            }
        }

        // Only a purchase carries an order; its transaction id, and its amount in its currency,
        // become the event's order id and revenue.
        if (order != null) {
            event.setOrderId(order.getTransactionId());
            event.setRevenue(order.getAmount(), order.getCurrency());
        }

        Adjust.trackEvent(event);
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }
    }
}
