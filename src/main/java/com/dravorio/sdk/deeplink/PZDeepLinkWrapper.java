package com.dravorio.sdk.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

/**
 * Hands the link that opened the app to the game. A link that comes before the listener is held
 * until it is set.
 */
public class PZDeepLinkWrapper extends ActivityLifecycleAdapter {
    private static final PZDeepLinkWrapper INSTANCE = new PZDeepLinkWrapper();
    private static DeepLinkListener sListener;
    private static String sData;

    public interface DeepLinkListener {
        void onDeepLinkData(String deepLinkData);
    }

    /**
     * Starts watching the host activity's intents; calling it again changes nothing.
     */
    public static void initialize() {
        BaseAppLifecycle.addActivityLifecycle(INSTANCE);
    }

    public static void setDeepLinkListener(DeepLinkListener listener) {
        sListener = listener;
        if (sListener != null && sData != null) {
            String data = sData;
            sData = null;
            sListener.onDeepLinkData(data);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        handle(activity.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        handle(intent);
    }

    private static void handle(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            return;
        }
        if (sListener != null) {
            sListener.onDeepLinkData(data.toString());
        } else {
            sData = data.toString();
        }
    }
}
