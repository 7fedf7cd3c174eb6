/*
 * Signs a user in to Twitter and shares links and photos through the tweet composer, all through
 * one shared instance. acquireUserInfo reuses the active Twitter session or starts the sign-in
 * screen through mAuthClient, and the host activity must pass the screen's result back through
 * onActivityResult. Either way, readUserInfo then asks for the email and builds a
 * TwitterSocialUser from the session. isConnected and logout read and clear that same active
 * session, and both share methods answer 41003 when a link is not a valid URL.
 */
package com.dravorio.sdk.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.common.auth.SocialUser;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Twitter sign-in and sharing. The sign-in screen reports through onActivityResult, which the
 * host activity forwards.
 */
public class PZTwitterHelper {
    private static final PZTwitterHelper INSTANCE = new PZTwitterHelper();
    /**
     * Kept for the life of the singleton, so a sign-in started by authorize and the result later
     * forwarded to onActivityResult meet the same client.
     */
    private final TwitterAuthClient mAuthClient = new TwitterAuthClient();

    public static PZTwitterHelper getInstance() {
        return INSTANCE;
    }

    public interface AuthCallback {
        void onSuccess(TwitterSocialUser socialUser);

        void onError(Throwable throwable);

        void onCancel();
    }

    public static class TwitterSocialUser extends SocialUser {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The signed-in user, signing in first when there is none.
     */
    public void acquireUserInfo(Activity activity, final AuthCallback callback) {
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // With an active session the sign-in screen is skipped and activity is not used.
        if (session != null) {
            readUserInfo(session, callback);
            return;
        }
        mAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                readUserInfo(result.data, callback);
            }

            @Override
            public void failure(TwitterException exception) {
                // String.valueOf turns a null message into "null", so a failure without a message
                // goes to onError rather than throwing; only a message containing "canceled"
                // counts as the user backing out.
                if (String.valueOf(exception.getMessage()).contains("canceled")) {
                    callback.onCancel();
                } else {
                    callback.onError(exception);
                }
            }
        });
    }

    private void readUserInfo(final TwitterSession session, final AuthCallback callback) {
        // The user is reported only after the email request answers; if it fails, onError is
        // called even though the session is signed in and stays active.
        mAuthClient.requestEmail(session, new Callback<String>() {
            @Override
            public void success(Result<String> result) {
                TwitterSocialUser user = new TwitterSocialUser();
                user.userId = String.valueOf(session.getUserId());
                user.username = session.getUserName();
                user.fullName = session.getName();
                user.email = result.data;
                user.profilePictureUrl = session.getProfileImageUrl();
                user.accessToken = session.getAuthToken().token;
                user.tokenSecret = session.getAuthToken().secret;
                callback.onSuccess(user);
            }

            @Override
            public void failure(TwitterException exception) {
                callback.onError(exception);
            }
        });
    }

    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public boolean isConnected() {
        return TwitterCore.getInstance().getSessionManager().getActiveSession() != null;
    }

    /**
     * Opens the tweet composer; success is reported once it is open.
     */
    public void shareLink(Activity activity, String quote, String link, ShareLinkListener listener) {
        try {
            // new URL runs before show, so a malformed link throws before the composer opens and
            // the listener gets 41003 instead of 0.
            new TweetComposer.Builder(activity).text(quote).url(new URL(link)).show();
            if (listener != null) {
                listener.shareLinkCallback(0, "Share link by twitter success");
            }
        } catch (MalformedURLException e) {
            if (listener != null) {
                listener.shareLinkCallback(41003, "Params is not valid");
            }
        }
    }

    public void sharePhotoByTwitter(Activity activity, Uri imageUri, String description, String url,
                                    SharePhotoListener listener) {
        TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(description).image(imageUri);
        try {
            // An empty or null url is left off the tweet; only a non-empty one has to parse.
            if (!TextUtils.isEmpty(url)) {
                builder.url(new URL(url));
            }
        } catch (MalformedURLException e) {
            if (listener != null) {
                listener.sharePhotoCallback(41003, "Params is not valid");
            }
            // Returning here keeps the composer closed, so a malformed url is reported only as
            // 41003.
            return;
        }
        builder.show();
        if (listener != null) {
            listener.sharePhotoCallback(0, "Share photo by twitter success");
        }
    }
}
