/*
 * Stand-in for the Twitter Kit's TwitterSession: the signed-in account as the sign-in result gave
 * it (ids, token and secret, and the profile the real kit would fetch from the API).
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long mUserId;
    private final String mUserName;
    private final TwitterAuthToken mAuthToken;
    private final String name;
    private final String email;
    private final String profileImageUrl;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName, String name, String email,
                          String profileImageUrl) {
        mAuthToken = authToken;
        mUserId = userId;
        mUserName = userName;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public static class TwitterAuthToken {
        public final String token;
        public final String secret;

        public TwitterAuthToken(String token, String secret) {
            this.token = token;
            this.secret = secret;
        }
    }
}
