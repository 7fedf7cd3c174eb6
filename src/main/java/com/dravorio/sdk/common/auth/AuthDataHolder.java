/*
 * Eagerly created process-wide singleton holding the current Facebook and Twitter AuthData, which
 * any caller may read or replace through the public fields.
 */
package com.dravorio.sdk.common.auth;

public class AuthDataHolder {
    private static final AuthDataHolder instance = new AuthDataHolder();
    public AuthData facebookAuthData;
    public AuthData twitterAuthData;

    private AuthDataHolder() {
    }

    public static AuthDataHolder getInstance() {
        return instance;
    }
}
