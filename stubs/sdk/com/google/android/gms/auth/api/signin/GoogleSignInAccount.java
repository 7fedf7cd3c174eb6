/*
 * Stand-in for Google Sign-In's account, as the sign-in result gave it.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * isExpired always answers false here, where the real account compares its expiry time with the
 * clock.
 */
public class GoogleSignInAccount {
    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;
    private final Uri mPhotoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String idToken, Uri photoUrl) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
        mPhotoUrl = photoUrl;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }

    public boolean isExpired() {
        return false;
    }
}
