/*
 * Stand-in for the Facebook SDK's callback dispatch: one handler per request code. The Facebook
 * screens are activities started for result; the host plays the user and hands back the result.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    public static final int SHARE_REQUEST_CODE = 64207;
    public static final int GAME_REQUEST_CODE = 64210;

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    public void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(resultCode, data);
        return true;
    }

    /**
     * Cancel for RESULT_CANCELED, error for an "error" extra, else the result the reader makes.
     */
    public static <R> void dispatch(int resultCode, Intent data, FacebookCallback<R> callback, ResultReader<R> reader) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            callback.onCancel();
        } else if (data.hasExtra("error")) {
            callback.onError(new FacebookException(data.getStringExtra("error")));
        } else {
            callback.onSuccess(reader.read(data));
        }
    }

    public interface ResultReader<R> {
        R read(Intent data);
    }
}
