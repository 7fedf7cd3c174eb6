/*
 * Stand-in for Google Sign-In. The sign-in screen is an activity started for result; the host
 * hands back the result, whose extras name the account the user chose ("id", "email",
 * "display_name", "id_token", "photo_url") or the failure ("status_code"). The signed-in account
 * is kept until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    static GoogleSignInAccount sLastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(8, "no sign-in result"));
        }
        if (data.hasExtra("status_code")) {
            return Tasks.forException(new ApiException(data.getIntExtra("status_code", 8),
                    String.valueOf(data.getStringExtra("message"))));
        }
        String photo = data.getStringExtra("photo_url");
        sLastAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("display_name"), data.getStringExtra("id_token"),
                photo == null ? null : Uri.parse(photo));
        return Tasks.forResult(sLastAccount);
    }
}
