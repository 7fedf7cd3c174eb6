/*
 * Fetches the Firebase registration token once Google Play services is available, and caches it in
 * PZFirebaseMessagingService.deviceToken. A freshly fetched token goes to the notification server,
 * to Adjust and to the registered listener. A token that is already cached goes only to Adjust and
 * the listener. getPushDeviceTokenMessage later packs whatever token is cached into a JSON string.
 */
package com.dravorio.sdk.fcm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dravorio.sdk.Listener.PushDeviceTokenListener;
import com.dravorio.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PZFcmPush {
    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread sees a
     * half-built instance.
     */
    private static volatile PZFcmPush instance = null;
    /**
     * Each init call replaces this listener; the async completion handler reads the field when it
     * runs, so it notifies the latest listener.
     */
    private PushDeviceTokenListener mPushDeviceTokenListener;

    private PZFcmPush() {
    }

    public static PZFcmPush getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (PZFcmPush.class) {
                if (instance == null) {
                    instance = new PZFcmPush();
                }
            }
        }
        return instance;
    }

    public void init(final Context context, PushDeviceTokenListener listener) {
        mPushDeviceTokenListener = listener;
        // Any state other than SUCCESS only logs a warning, and the listener is never called in
        // that case.
        int googlePlayServicesState = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (googlePlayServicesState == ConnectionResult.SUCCESS) {
            // An empty cached token starts an async fetch. A non-empty one, already set by
            // onNewToken or an earlier fetch, is reused without sending it to the server again.
            if (TextUtils.isEmpty(PZFirebaseMessagingService.deviceToken)) {
                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                // On failure only a warning is logged; the cache stays empty, so
                                // the next init call tries again.
                                if (!task.isSuccessful()) {
                                    Logger.w("getInstanceId failed, result=" + task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                if (task.getResult() == null) {
                                    return;
                                }
                                // The token is cached before it is used, so later init calls and
                                // getPushDeviceTokenMessage see it.
                                PZFirebaseMessagingService.deviceToken = task.getResult().getToken();
                                Logger.i("deviceToken=" + PZFirebaseMessagingService.deviceToken);
                                FcmUtils.pushDeviceTokenTOServer(PZFirebaseMessagingService.deviceToken);
                                //To Adjust
                                Adjust.setPushToken(PZFirebaseMessagingService.deviceToken, context);
                                if (mPushDeviceTokenListener != null) {
                                    mPushDeviceTokenListener.onPushDeviceToken(PZFirebaseMessagingService.deviceToken);
                                }
                            }
                        });
            } else {
                //To Adjust
                Adjust.setPushToken(PZFirebaseMessagingService.deviceToken, context);
                if (mPushDeviceTokenListener != null) {
                    mPushDeviceTokenListener.onPushDeviceToken(PZFirebaseMessagingService.deviceToken);
                }
            }
        } else {
            Logger.w("Device Google service not available !");
        }
    }

    /**
     * This returns the cached token with fixed channel, device and platform fields; before any
     * token arrives, device_token is the empty string.
     */
    public String getPushDeviceTokenMessage() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("channel_type", "aws");
            jsonObject.put("device_type", "phone");
            jsonObject.put("platform_type", "gcm");
            jsonObject.put("device_token", PZFirebaseMessagingService.deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonObject is never null here, because it is created before any put that could throw.
        return jsonObject.toString();
    }
}
