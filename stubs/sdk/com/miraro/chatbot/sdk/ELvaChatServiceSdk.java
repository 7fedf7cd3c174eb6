/*
 * Stand-in for the outside support-chat SDK. The real one opens its FAQ and chat screens, talking
 * to its server; this one keeps the app's settings and player and logs each screen it would show,
 * under the tag "ChatService".
 */
package com.miraro.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {
    private static final String TAG = "ChatService";
    private static String sAppId;
    private static String sUserId;
    private static String sUserName;
    private static String sServerId;

    public static void init(Activity activity, String appKey, String domain, String appId) {
        sAppId = appId;
        Log.i(TAG, "init appId=" + appId + " domain=" + domain);
    }

    public static void showFAQs(HashMap<String, Object> config) {
        Log.i(TAG, "show FAQs of " + sAppId + " " + config);
    }

    public static void showSingleFAQ(String faqId) {
        Log.i(TAG, "show FAQ " + faqId);
    }

    public static void showElva(String title, String serverId, String userId, String userName) {
        Log.i(TAG, "show chat '" + title + "' for " + userName + " (" + userId + ") on server " + serverId);
    }

    public static void showElva(String title, String serverId, String userId, String userName,
                                HashMap<String, Object> metaData) {
        Log.i(TAG, "show chat '" + title + "' for " + userName + " (" + userId + ") on server " + serverId
                + " with " + metaData);
    }

    public static void setUserId(String userId) {
        sUserId = userId;
        Log.i(TAG, "player id " + sUserId);
    }

    public static void setUserName(String userName) {
        sUserName = userName;
        Log.i(TAG, "player name " + sUserName);
    }

    public static void setServerId(String serverId) {
        sServerId = serverId;
        Log.i(TAG, "server id " + sServerId);
    }
}
