/*
 * Stand-in for the support-chat SDK's log helper; writes to android.util.Log.
 */
package com.miraro.chatbot.utils;

public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
