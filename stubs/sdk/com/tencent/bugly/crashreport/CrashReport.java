/*
 * Stand-in for the Bugly crash-reporting SDK. The real one uploads crashes to its server; this one
 * logs the set-up and the user it would report under, with the tag "Bugly".
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static final String TAG = "Bugly";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i(TAG, "init appId=" + appId + " debug=" + isDebug);
    }

    public static String getBuglyVersion(Context context) {
        return "stand-in";
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }
}
