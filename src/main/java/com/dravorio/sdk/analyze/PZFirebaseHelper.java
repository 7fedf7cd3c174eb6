/*
 * Sends analytics events, user ids and user properties to Firebase Analytics, and user ids, custom
 * keys and non-fatal exceptions to Crashlytics. The analytics handle is taken once, from the
 * context given to the first getInstance call; contexts passed to later calls are not used.
 * Crashlytics calls fetch its shared instance on each call, so they do not depend on that context.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

public class PZFirebaseHelper {

    private static volatile PZFirebaseHelper _instance;
    private FirebaseAnalytics mFirebaseAnalytics;

    private PZFirebaseHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static PZFirebaseHelper getInstance(Context context) {
        if (_instance == null) {
            synchronized (PZFirebaseHelper.class) {
                if (_instance == null) {
                    _instance = new PZFirebaseHelper(context);
                }
            }
        }
        return _instance;
    }

    public void setUserId(String userId){
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * A null parameter bundle is replaced by an empty one, so the event is still logged, with no
     * parameters.
     */
    public void traceEvent(String eventName, Bundle eventParams) {
        if (null == eventParams) {
            eventParams = new Bundle();
        }
        mFirebaseAnalytics.logEvent(eventName, eventParams);
    }

    /**
     * Each value is turned into text with String.valueOf, so a null value becomes the text null;
     * an empty map sets nothing.
     */
    public void setUserProperties(Map<String, Object> properties) {
        for (Map.Entry<String, Object> item : properties.entrySet()) {
            mFirebaseAnalytics.setUserProperty(item.getKey(), String.valueOf(item.getValue()));
        }
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        mFirebaseAnalytics.setSessionTimeoutDuration(milliseconds);
    }

    public void setCrashUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public void setCrashCustomKey(Map<String, Object> keys) {
        for (Map.Entry<String, Object> item : keys.entrySet()) {
            FirebaseCrashlytics.getInstance().setCustomKey(item.getKey(), String.valueOf(item.getValue()));
        }
    }

    /**
     * The game's exception, with its own stack text, recorded as a non-fatal one.
     */
    public void recordException(String name, String reason, String stackTrace) {
        FirebaseCrashlytics.getInstance().recordException(new Exception(name + ": " + reason + "\n" + stackTrace));
    }
}
