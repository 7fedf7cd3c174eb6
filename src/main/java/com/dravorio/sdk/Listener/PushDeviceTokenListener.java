/*
 * Callback that receives the device token string for push.
 */
package com.dravorio.sdk.Listener;

public interface PushDeviceTokenListener {
    void onPushDeviceToken(String deviceToken);
}
