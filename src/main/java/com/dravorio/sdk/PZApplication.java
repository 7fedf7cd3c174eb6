/*
 * Application subclass that starts the analytics and attribution helpers and tracks app focus and
 * sessions. When the last started activity stops, it tracks focus_out and, if a session is
 * running, saves the session's end time and ids to the com.dravorio.sdk preferences. The next
 * onCreate sends those as a session_end event, clears them, and then tracks launch_start. The
 * activity start and stop callbacks share the static appCount and isRunInBackground to decide when
 * the app enters and leaves the foreground.
 */
package com.dravorio.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.PZAdjustHelper;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PZApplication extends BaseApplication {
    /**
     * Starts true, so the first activity start after process launch counts as returning to the app
     * and tracks focus_in.
     */
    private static boolean isRunInBackground = true;
    /**
     * Counts activities between onStart and onStop; 0 means none is started.
     */
    private static int appCount = 0;

    @Override
    public void onCreate(Application application) {
        // Initialised first because the app data setup below reads the game id from it.
        PZChannelConfig.getInstance().init(this);
        PZDeepLinkWrapper.initialize();
        PZAppData.getInstance().initialize(this, PZChannelConfig.getInstance().getGameId());
        PZAdjustHelper.getInstance().onAppCreate(this, false);
        PZDevice.initDeviceHardWare(this);
        // Registered before the launch events are tracked, so activity starts after onCreate are
        // counted.
        initBackgroundCallBack();
        // Report the session end saved when the app last went to background
        long endTime =
                this.getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).getLong("session_end_time", 0);
        String endLaunchId = this.getSharedPreferences("com.dravorio.sdk",
                MODE_PRIVATE).getString("session_end_launch_id", "");
        String endSessionId = this.getSharedPreferences("com.dravorio.sdk",
                MODE_PRIVATE).getString("session_end_session_id", "");
        int endLoopId =
                this.getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).getInt("session_end_loop_id", 0);
        // A zero end time is the stored default and means no session end was saved, so nothing is
        // reported; after reporting, the time is reset to 0 so the same session end is not sent
        // again on the next launch.
        if (endTime != 0) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("event_ts", endTime);
                properties.put("launch_id", endLaunchId);
                properties.put("session_id", endSessionId);
                properties.put("loop_id", endLoopId);
            } catch (JSONException e) {
                // A failed put only prints the trace, and the event is still tracked with whatever
                // fields were added.
                e.printStackTrace();
            }
            PZAnalyticsSDK.sharedInstance(this).track("session_end",
                    properties);
            getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putLong("session_end_time", 0L).apply();
            getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putString("session_end_launch_id", "").apply();
            getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putString("session_end_session_id", "").apply();
            getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putInt("session_end_loop_id", 0).apply();
        }
        // Generated only when empty, so a launch_id PZAnalyticsSDK already holds is kept;
        // launch_start below is tracked with it in place.
        if (TextUtils.isEmpty(PZAnalyticsSDK.launch_id)) {
            PZAnalyticsSDK.launch_id =
                    PZUtils.generateUniqueId();
        }
        PZAnalyticsSDK.sharedInstance(this).track("launch_start");
    }

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Example: activity A starts (count 1, focus_in), A opens B so B starts before A
                // stops (2, then 1), then B stops (0) and leaveApp runs; moving between activities
                // never reaches 0.
                appCount--;
                if (appCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                appCount++;
                // The flag, not the count, gates focus_in, so it fires once per return from the
                // background.
                if (isRunInBackground) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private void back2App(Activity activity) {
        isRunInBackground = false;
        PZAnalyticsSDK.sharedInstance(activity).track("focus_in");
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        PZAnalyticsSDK.sharedInstance(activity).track("focus_out");
        // Session data is saved only while PZAnalyticsSDK reports a session in progress; otherwise
        // only focus_out is sent.
        if (PZAnalyticsSDK.isSessionStart) {
            // Each key is written with its own apply(), and onCreate reads the time and ids back
            // on the next launch.
            activity.getApplicationContext().getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putLong(
                    "session_end_time", System.currentTimeMillis()).apply();
            activity.getApplicationContext().getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putString(
                    "session_end_launch_id", PZAnalyticsSDK.launch_id).apply();
            activity.getApplicationContext().getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putString(
                    "session_end_session_id", PZAnalyticsSDK.session_id).apply();
            activity.getApplicationContext().getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putInt(
                    "session_end_loop_id", PZAnalyticsSDK.loop_count.intValue()).apply();
            Map<String, Object> mapAttrs = PZAppData.getInstance().getMBIAttrs();
            JSONObject jsonObject = new JSONObject();
            // Each attribute is put into the JSON separately, so a value JSONObject rejects is
            // skipped while the rest are still saved.
            for (Map.Entry<String, Object> entry : mapAttrs.entrySet()) {
                try {
                    jsonObject.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            activity.getApplicationContext().getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putString(
                    "session_end_mbi_attrs", jsonObject.toString()).apply();
            activity.getApplicationContext().getSharedPreferences("com.dravorio.sdk", MODE_PRIVATE).edit().putString(
                    "session_end_user_id",
                    PZAccount.getInstance().getCurrentUserInfo().getUserId()).apply();
        }
    }

}
