/*
 * Stand-in for Firebase's messaging service. The real one is started by Firebase when a message
 * or a new token arrives; here the host (a test, the example) calls its methods the same way.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
