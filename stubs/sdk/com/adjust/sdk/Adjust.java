/*
 * Stand-in for the Adjust attribution SDK. The real one sends sessions, events and the push token
 * to Adjust's servers; this one logs what it would send, under the tag "Adjust".
 */
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "start appToken=" + config.appToken + " environment=" + config.environment);
    }

    public static void onResume() {
        Log.d(TAG, "session resume");
    }

    public static void onPause() {
        Log.d(TAG, "session pause");
    }

    public static void setPushToken(String token, Context context) {
        Log.i(TAG, "push token " + token);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "event " + event.eventToken + " " + event.callbackParameters
                + (event.revenue != null ? " revenue=" + event.revenue + " " + event.currency + " order=" + event.orderId : ""));
    }
}
