/*
 * Stand-in for the Twitter Kit's TwitterAuthClient. Authorizing starts the Twitter sign-in screen
 * for result; the host hands back the result, whose extras name the account ("user_id",
 * "user_name", "name", "email", "profile_image_url", "token", "secret") or the failure ("error").
 * A cancelled result fails with "Authorization failed, request was canceled."
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    private Callback<TwitterSession> mCallback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        mCallback = callback;
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = mCallback;
        mCallback = null;
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            callback.failure(new TwitterException("Authorization failed, request was canceled."));
        } else if (data.hasExtra("error")) {
            callback.failure(new TwitterException(data.getStringExtra("error")));
        } else {
            TwitterSession session = new TwitterSession(
                    new TwitterSession.TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
                    Long.parseLong(data.getStringExtra("user_id")), data.getStringExtra("user_name"),
                    data.getStringExtra("name"), data.getStringExtra("email"), data.getStringExtra("profile_image_url"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        }
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.success(new Result<>(session.getEmail()));
    }
}
