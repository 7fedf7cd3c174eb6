/*
 * Stand-in for the Facebook SDK's Graph API requests. The Graph API can't be reached here; the
 * stand-in answers from the account the sign-in result gave (its profile and its friends).
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {
    private final Runnable mCall;

    private GraphRequest(Runnable call) {
        mCall = call;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects);
    }

    public static GraphRequest newMeRequest(final AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(token == null ? null : token.me());
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(final AccessToken token, final GraphJSONArrayCallback callback) {
        return new GraphRequest(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(token == null ? null : token.friends());
            }
        });
    }

    public void executeAsync() {
        mCall.run();
    }
}
