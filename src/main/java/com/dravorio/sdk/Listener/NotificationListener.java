/*
 * Callback told of a notification click, with the message content.
 */
package com.dravorio.sdk.Listener;

public interface NotificationListener {
    void onNotificationClicked(String messageContent);
}
