/*
 * Stand-in for the Facebook SDK's AccessToken: the signed-in account, as the sign-in result gave
 * it, kept until logOut.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final JSONObject mMe;
    private final JSONArray mFriends;

    public AccessToken(String token, JSONObject me, JSONArray friends) {
        mToken = token;
        mMe = me;
        mFriends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public boolean isExpired() {
        return false;
    }

    JSONObject me() {
        return mMe;
    }

    JSONArray friends() {
        return mFriends;
    }
}
