/*
 * Fixes start-up order: the final onCreate() sets up logging, the local notification service and
 * deep links, then passes the Application to a subclass's onCreate(Application).
 */
package com.dravorio.sdk;

import android.app.Application;

import androidx.multidex.MultiDexApplication;

import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.utils.Logger;

public abstract class BaseApplication extends MultiDexApplication {
    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.init(this);
        PZNotification.startLocalNotificationService(this);
        PZDeepLinkWrapper.initialize();
        onCreate(this);
    }

    public abstract void onCreate(Application application);
}
