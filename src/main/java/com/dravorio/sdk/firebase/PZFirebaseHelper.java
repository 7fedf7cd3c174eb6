package com.dravorio.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PZFirebaseHelper {

    private static PZFirebaseHelper _instance;
    private FirebaseAnalytics mFirebaseAnalytics;

    private PZFirebaseHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The context is used only on the first call. Later calls return the existing instance and
     * ignore their argument.
     */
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

    public void traceEvent(String eventName, Bundle eventParams) {
        // A null bundle is replaced by an empty one, so events without parameters are still
        // logged.
        if (null == eventParams) {
            eventParams = new Bundle();
        }
        mFirebaseAnalytics.logEvent(eventName, eventParams);
    }
}
