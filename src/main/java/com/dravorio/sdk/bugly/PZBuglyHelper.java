/*
 * Starts Bugly crash reporting with the channel's Bugly app id and tags reports with a user id.
 * onCreate must run before setUserId; it uses the application context and logs the Bugly version.
 */
package com.dravorio.sdk.bugly;

import android.content.Context;

import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.tencent.bugly.crashreport.CrashReport;

public class PZBuglyHelper {

    private static PZBuglyHelper _instance;

    private PZBuglyHelper() { }

    public static PZBuglyHelper getInstance() {
        if (_instance == null) {
            synchronized (PZBuglyHelper.class) {
                if (_instance == null) {
                    _instance = new PZBuglyHelper();
                }
            }
        }
        return _instance;
    }

    public void onCreate(Context context) {
        // The false third argument turns off the SDK's debug mode.
        CrashReport.initCrashReport(context.getApplicationContext(), PZChannelConfig.getInstance().getAppId_BLY(), false);
        Logger.d("Bugly version: " + CrashReport.getBuglyVersion(context));
    }

    public void setUserId(String userId){
        CrashReport.setUserId(userId);
    }
}
