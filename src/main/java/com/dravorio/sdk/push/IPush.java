/*
 * Push and local-notification operations a platform implementation provides: checking and opening
 * notification settings, posting plain, custom or repeating local notifications, removing them,
 * and giving the push device token.
 */
package com.dravorio.sdk.push;

public interface IPush {
    boolean notificationEnabled();

    void openNotificationSetting();

    void displayLocalNotification(String channelId, String channelName, String title, String message,
                                  String summary, int smallIconResourceId);

    void displayLocalCustomNotification(String soundName, String title, String message, String summary,
                                        int largeIcon);

    void displayLocalRepeatNotification(String channelId, String channelName, String title, String message,
                                        int repeatHour, long timeInMillis);

    void clearAllNotifications();

    void cancelAllNotifications();

    String getPushDeviceTokenMessage();
}
