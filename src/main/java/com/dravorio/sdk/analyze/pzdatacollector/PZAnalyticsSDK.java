package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;

import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The SDK's own analytics: each tracked event is stored by DataHandle and uploaded to the log
 * server. The statics describe the current launch, session and foreground loop.
 */
public class PZAnalyticsSDK {
    public static String session_id = "";
    public static String launch_id = "";
    public static boolean isSessionStart = false;
    public static boolean isLaunchEnd = false;
    /**
     * Counts the app's returns to the foreground in this launch.
     */
    public static AtomicInteger loop_count = new AtomicInteger(0);

    private static PZAnalyticsSDK sInstance;
    private final DataHandle mDataHandle;
    private final String mToken;

    private PZAnalyticsSDK(Context context) {
        mDataHandle = DataHandle.getInstance(context);
        mToken = PZChannelConfig.getInstance().getTag_MBI();
    }

    public static synchronized PZAnalyticsSDK sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PZAnalyticsSDK(context);
        }
        return sInstance;
    }

    /**
     * The log server's tag, under which events are stored and uploaded.
     */
    public String getToken() {
        return mToken;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    /**
     * A session_end carries the loop id it was saved with; every other event the current one.
     */
    public void track(String eventName, JSONObject properties) {
        if ("focus_in".equals(eventName)) {
            loop_count.incrementAndGet();
        }
        DataDescription dataDescription = new DataDescription(this, properties);
        dataDescription.eventName = eventName;
        dataDescription.loop_id = properties != null && properties.has("loop_id")
                ? properties.optInt("loop_id") : loop_count.intValue();
        mDataHandle.saveClickData(dataDescription);
    }
}
