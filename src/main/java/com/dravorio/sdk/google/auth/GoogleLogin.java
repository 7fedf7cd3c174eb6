/*
 * Runs a one-at-a-time Google sign-in and reports the result to a PZGoogleHelper.AuthCallback as a
 * GoogleSocialUser, a cancel or an error. login either hands back a cached, unexpired account at
 * once or opens the Google sign-in screen. For that second path, the host activity must pass its
 * onActivityResult calls to this object so the returned intent can be read. A static flag marks a
 * login in progress: login sets it, and only the success, cancel and error handlers clear it, just
 * before they call the listener.
 */
package com.dravorio.sdk.google.auth;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.dravorio.sdk.google.PZGoogleHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class GoogleLogin {
    /**
     * Request code for the sign-in screen launch; onActivityResult ignores results with any other
     * code, so results meant for other features pass through untouched.
     */
    private final int GOOGLE_RC_SIGN_IN = 13000;
    /**
     * Static, so every caller shares it; while it is true, further login calls return at once and
     * get no callback.
     */
    private static AtomicBoolean isGoogleLoginProcess = new AtomicBoolean(false);
    public static final String TAG = "pz_google_signIn";

    private GoogleLogin() {
    }

    public static GoogleLogin getInstance() {
        return GoogleSignInHolder.INSTANCE;
    }

    private PZGoogleHelper.AuthCallback mGoogleLoginListener;

    /**
     * The listener is stored on the shared instance only when a call is accepted, and each
     * accepted call replaces it.
     */
    public void login(Activity activity, PZGoogleHelper.AuthCallback mGoogleLoginListener) {
        if (isGoogleLoginProcess.get()) {
            Log.i(TAG, "Google login in is processing,please try again later");
            return;
        } else {
            isGoogleLoginProcess.set(true);
            this.mGoogleLoginListener = mGoogleLoginListener;
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
            // An expired cached account goes through the sign-in screen again instead of being
            // returned.
            if (signInAccount == null || signInAccount.isExpired()) {
                if (PZGoogleHelper.googleSignInOptions != null) {
                    activity.startActivityForResult(GoogleSignIn.getClient(activity, PZGoogleHelper.googleSignInOptions).getSignInIntent(), GOOGLE_RC_SIGN_IN);
                } else {
                    Log.w(TAG, "Login by google failed:init failed");
                    handleError(new Exception("Login by google failed:init failed"));
                }
            } else {
                handleAccount(signInAccount);
            }

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GOOGLE_RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_CANCELED) {
                handleCancel();
            } else {
                // Any result code other than cancel, not only OK, is parsed from the returned
                // intent.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask != null){
                // getResult throws ApiException when the sign-in task failed, and the catch below
                // sorts that into cancel or error.
                GoogleSignInAccount account = completedTask.getResult(ApiException.class);
                if (account != null) {
                    handleAccount(account);
                } else {
                    handleError(new Exception("Google Sign in Failed: account is null"));
                }

            } else {
                handleError(new Exception("Google Sign in Failed: UnKnow Exception"));
            }

        } catch (ApiException e) {
            Log.w(TAG, "Google SignIn Result: failed code=" + e.getStatusCode());
            // status code 16: the sign-in was canceled
            if (e.getStatusCode() == 16) {
                handleCancel();
            } else {
                handleError(e);
            }



        }
    }

    private void handleAccount(GoogleSignInAccount account) {
        PZGoogleHelper.GoogleSocialUser socialUser = new PZGoogleHelper.GoogleSocialUser();
        socialUser.email = account.getEmail();
        // The accessToken field receives the account's ID token, which Google Sign-In supplies
        // only when the sign-in options asked for one.
        socialUser.accessToken = account.getIdToken();
        socialUser.userId = account.getId();
        socialUser.fullName = account.getDisplayName();
        // When the account has no photo, String.valueOf turns the null Uri into the text "null".
        socialUser.avatar = String.valueOf(account.getPhotoUrl());
        handleSuccess(socialUser);
    }

    private void handleSuccess(PZGoogleHelper.GoogleSocialUser user) {
        if (mGoogleLoginListener != null) {
            // The flag is cleared before the callback runs, so the listener may start a new login
            // from inside it.
            isGoogleLoginProcess.set(false);
            mGoogleLoginListener.onSuccess(user);
        }
    }

    private void handleCancel() {
        if (mGoogleLoginListener != null) {
            isGoogleLoginProcess.set(false);
            mGoogleLoginListener.onCancel();
        }
    }

    private void handleError(Throwable e) {
        if (mGoogleLoginListener != null) {
            isGoogleLoginProcess.set(false);
            mGoogleLoginListener.onError(e);
        }
    }

    private static class GoogleSignInHolder {
        private static GoogleLogin INSTANCE = new GoogleLogin();
    }
}
