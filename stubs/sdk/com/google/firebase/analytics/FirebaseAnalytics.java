/*
 * Stand-in for Firebase Analytics. The real one sends events to Firebase; this one logs what it
 * would send, under the tag "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        Log.i(TAG, "user id " + userId);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.i(TAG, "session timeout " + milliseconds + " ms");
    }
}
