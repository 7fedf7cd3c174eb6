/*
 * Turns incoming Firebase data messages into local notifications, and keeps the latest
 * registration token in a static field. That field is shared with PZFcmPush, and each new token is
 * reported to the server at once.
 */
package com.dravorio.sdk.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

public class PZFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * An empty string means no token is known yet; PZFcmPush treats it as the signal to fetch one.
     */
    public static String deviceToken = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.i("Message from=" + remoteMessage.getFrom());
        Map<String, String> dataMap = remoteMessage.getData();
        try {
            JSONObject data = new JSONObject();
            // Every data pair is copied into JSON, so the notification gets the whole payload as a
            // string along with the message and audio_file_name values; a missing key passes null.
            for (String key : dataMap.keySet()) {
                data.put(key, dataMap.get(key));
            }
            //Send Android Notification
            PZNotification.displayRemoteNotification(dataMap.get("message"), dataMap.get("audio_file_name"), data.toString(), this);
        } catch (Exception e) {
            // Any exception drops this message without showing a notification.
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.i("onNewToken deviceToken=" + token);
        // The token is stored before the upload, so a later PZFcmPush.init reuses it instead of
        // fetching again.
        deviceToken = token;
        FcmUtils.pushDeviceTokenTOServer(deviceToken);
    }
}
