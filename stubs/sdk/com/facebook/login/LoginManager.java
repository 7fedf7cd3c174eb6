/*
 * Stand-in for the Facebook SDK's LoginManager. Sign-in starts the Facebook login screen for
 * result; the host hands back the result, whose extras name the account the user signed in with
 * ("id", "name", "email", "token", and "friends" as a JSON array of {id, name}).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in by starting an activity for the action com.facebook.LOGIN and building the token from
 * that result's extras, where the SDK runs its own login and gets the token from Facebook; logOut
 * clears only the current token, while the SDK also clears the current profile.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        CallbackManagerImpl.dispatch(resultCode, data, callback, new CallbackManagerImpl.ResultReader<LoginResult>() {
                            @Override
                            public LoginResult read(Intent data) {
                                AccessToken token = new AccessToken(data.getStringExtra("token"), me(data), friends(data));
                                AccessToken.setCurrentAccessToken(token);
                                return new LoginResult(token);
                            }
                        });
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static JSONObject me(Intent data) {
        JSONObject me = new JSONObject();
        try {
            me.put("id", data.getStringExtra("id"));
            me.put("name", data.getStringExtra("name"));
            me.put("email", data.getStringExtra("email"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    private static JSONArray friends(Intent data) {
        try {
            String friends = data.getStringExtra("friends");
            return friends == null ? new JSONArray() : new JSONArray(friends);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
