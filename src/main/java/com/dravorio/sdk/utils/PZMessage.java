/*
 * Maps a server result code to an English message; the context is not used.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

/**
 * Text for the result codes the servers answer with.
 */
public class PZMessage {

    public static String getErrorMsg(Context context, int code) {
        switch (code) {
            case 10000:
                return "Network error, please try later !";
            case 20011:
                return "Parse data exception !";
            case 20014:
                return "Session expired, please login again !";
            case 20016:
                return "Current User not bound !";
            case 20018:
                return "The social account is bound to another account !";
            case 20019:
                return "The social account can't be unbound !";
            case 21001:
                return "User not logged in !";
            // A code not listed keeps its number in the text, so 30001 gives "Request failed,
            // code=30001".
            default:
                return "Request failed, code=" + code;
        }
    }
}
