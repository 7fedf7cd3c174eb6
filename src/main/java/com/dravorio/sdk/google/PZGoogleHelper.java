/*
 * Holds the Google sign-in options, delegates login and activity results to GoogleLogin, and
 * defines the parcelable GoogleSocialUser profile and the AuthCallback result interface. init must
 * run with a non-empty server client id before logout can sign out; without it, logout only logs
 * an error. isConnected checks only the last signed-in account and whether it has expired.
 */
package com.dravorio.sdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dravorio.sdk.google.auth.GoogleLogin;

import org.json.JSONException;
import org.json.JSONObject;

public class PZGoogleHelper {

    /**
     * The field is static and stays null until init gets a non-empty server client id; a later
     * init with an empty id leaves the earlier options in place.
     */
    public static GoogleSignInOptions googleSignInOptions;

    /**
     * Parcelable user profile. Copying and parceling carry every field.
     */
    public static class GoogleSocialUser implements Parcelable {
        public String userId;
        public String username;
        public String tokenSecret;
        public String fullName;
        public String email;
        public String accessToken;
        public String profilePictureUrl;
        public String pageLink;
        public String avatar;

        public GoogleSocialUser() {
        }

        /**
         * Copies every field reference, and throws NullPointerException if socialUser is null.
         */
        public GoogleSocialUser(GoogleSocialUser socialUser) {
            userId = socialUser.userId;
            accessToken = socialUser.accessToken;
            tokenSecret = socialUser.tokenSecret;
            profilePictureUrl = socialUser.profilePictureUrl;
            username = socialUser.username;
            fullName = socialUser.fullName;
            email = socialUser.email;
            pageLink = socialUser.pageLink;
            avatar = socialUser.avatar;
        }

        /**
         * Reads fields in the exact order writeToParcel writes them: userId, accessToken,
         * tokenSecret, profilePictureUrl, username, fullName, email, pageLink, avatar. Changing
         * one order without the other shifts values into the wrong fields.
         */
        protected GoogleSocialUser(Parcel in) {
            userId = in.readString();
            accessToken = in.readString();
            tokenSecret = in.readString();
            profilePictureUrl = in.readString();
            username = in.readString();
            fullName = in.readString();
            email = in.readString();
            pageLink = in.readString();
            avatar = in.readString();
        }

        /**
         * Android uses CREATOR to rebuild instances, and arrays of them, from a Parcel.
         */
        public static final Creator<GoogleSocialUser> CREATOR = new Creator<GoogleSocialUser>() {
            @Override
            public GoogleSocialUser createFromParcel(Parcel in) {
                return new GoogleSocialUser(in);
            }

            @Override
            public GoogleSocialUser[] newArray(int size) {
                return new GoogleSocialUser[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because the object holds only strings and no file descriptors.
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            GoogleSocialUser that = (GoogleSocialUser) o;
            // Equality looks only at userId, so two profiles with the same id but different tokens
            // are equal, and two with null ids are equal too.
            return userId != null ? userId.equals(that.userId) : that.userId == null;
        }

        @Override
        public int hashCode() {
            // Matches equals by hashing only userId, and a null id hashes to 0.
            return userId != null ? userId.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Lists every field except tokenSecret, each preceded by blank lines.
            return "SocialUser {" + "\n" +
                    "\n" + "userId=" + userId +
                    "\n" + "\n" + "username=" + username +
                    "\n" + "\n" + "fullName=" + fullName +
                    "\n" + "\n" + "email=" + email +
                    "\n" + "\n" + "profilePictureUrl=" + profilePictureUrl +
                    "\n" + "\n" + "pageLink=" + pageLink +
                    "\n" + "\n" + "accessToken=" + accessToken +
                    "\n" + "\n" + "avatar=" + avatar + "\n\n}";
        }

        /**
         * JSON keys differ from some field names: userId becomes "id" and username becomes "name",
         * and tokenSecret is left out. Android's JSONObject.put removes the key for a null value,
         * so unset fields are absent rather than null.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject();
                jsonObject.put("id", this.userId);
                jsonObject.put("name", this.username);
                jsonObject.put("fullName", this.fullName);
                jsonObject.put("profilePictureUrl", this.profilePictureUrl);
                jsonObject.put("pageLink", this.pageLink);
                jsonObject.put("accessToken", this.accessToken);
                jsonObject.put("avatar", this.avatar);
                jsonObject.put("email", this.email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // The write order must stay in step with the Parcel constructor above.
            parcel.writeString(userId);
            parcel.writeString(accessToken);
            parcel.writeString(tokenSecret);
            parcel.writeString(profilePictureUrl);
            parcel.writeString(username);
            parcel.writeString(fullName);
            parcel.writeString(email);
            parcel.writeString(pageLink);
            parcel.writeString(avatar);
        }
    }

    private static final class GoogleClientHolder {
        /**
         * The holder class is loaded only on the first getInstance call, and class initialization
         * makes that creation thread-safe without locking.
         */
        private static PZGoogleHelper INSTANCE = new PZGoogleHelper();
    }

    public static PZGoogleHelper getInstance() {
        return GoogleClientHolder.INSTANCE;
    }

    private PZGoogleHelper() {
    }

    public void init(Context context, String serverClientId) {
        if (!TextUtils.isEmpty(serverClientId)) {
            // Requests email, profile, account id and an ID token aimed at the given server client
            // id.
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestId()
                    .requestIdToken(serverClientId)
                    .build();
            Log.i("pz_google_signIn", "Google signIn init success");
        } else {
            Log.e("pz_google_signIn", "Google signIn init failed: please check if serverClientId is empty ");
        }
    }

    public void login(Activity activity, AuthCallback callback) {
        // Login is handed entirely to GoogleLogin, and this class does not check here that init
        // succeeded.
        GoogleLogin.getInstance().login(activity, callback);
    }

    public void logout(Activity activity) {
        if (googleSignInOptions != null) {
            // The Task returned by signOut is not observed, so a failed sign-out goes unreported.
            GoogleSignIn.getClient(activity, googleSignInOptions).signOut();
        } else {
            Log.e("pz_google_signIn", "Logout by google failed:init failed");
        }
    }

    public boolean isConnected(Context context) {
        // A null context is reported as not connected instead of throwing.
        if (context == null) {
            return false;
        }
        // Uses the application context, and an account that exists but has expired counts as not
        // connected.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context.getApplicationContext());
        return (googleSignInAccount != null) && (!googleSignInAccount.isExpired());
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Passes the host activity's result to GoogleLogin unchanged.
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each login reports success with the built profile, an error with its cause, or a
     * cancellation.
     */
    public interface AuthCallback {
        void onSuccess(GoogleSocialUser socialUser);

        void onError(Throwable error);

        void onCancel();
    }
}
