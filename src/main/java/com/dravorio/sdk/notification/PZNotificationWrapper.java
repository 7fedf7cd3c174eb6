/*
 * Passes the "notification_data" string extra from newly created or re-delivered activity intents
 * to a NotificationListener, and tracks whether an activity is currently resumed. On first
 * creation it subscribes to activity lifecycle events through BaseAppLifecycle. If no listener is
 * set yet, the payload is held until setNotificationListener is called, so a notification that
 * opened an activity is not lost.
 */
package com.dravorio.sdk.notification;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.NotificationListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

public class PZNotificationWrapper extends ActivityLifecycleAdapter{
    private NotificationListener mNotificationListener;
    /**
     * Holds at most one pending payload; a later one that arrives before a listener is set
     * overwrites it.
     */
    private String mData = null;
    private boolean isAppInForeground = false;

    public boolean isAppInForeground() {
        return isAppInForeground;
    }

    private static volatile PZNotificationWrapper _instance;

    private PZNotificationWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static PZNotificationWrapper getInstance(){
        if (_instance == null) {
            synchronized (PZNotificationWrapper.class) {
                if (_instance == null) {
                    _instance = new PZNotificationWrapper();
                }
            }
        }
        return _instance;
    }

    public void setNotificationListener(NotificationListener listener) {
        this.mNotificationListener = listener;
        if (!TextUtils.isEmpty(mData)) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(mData);
                // Cleared after delivery so the pending payload is handed over only once.
                mData = null;
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        if (activity.getIntent()!= null && !TextUtils.isEmpty(activity.getIntent().getStringExtra("notification_data"))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(activity.getIntent().getStringExtra("notification_data"));
            } else {
                mData = activity.getIntent().getStringExtra("notification_data");
            }
        }

    }
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!TextUtils.isEmpty(intent.getStringExtra("notification_data"))) {
            if (mNotificationListener != null) {
                mNotificationListener.onNotificationClicked(intent.getStringExtra("notification_data"));
            } else {
                mData = intent.getStringExtra("notification_data");
            }
        }

    }

    @Override
    public void onResume(final Activity activity) {
        super.onResume(activity);
        // Set true on any activity resume and false on any pause, so it follows the latest
        // transition across all activities.
        isAppInForeground = true;
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        isAppInForeground = false;
    }
}
