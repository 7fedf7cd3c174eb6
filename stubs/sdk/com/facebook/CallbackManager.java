/*
 * Stand-in for the Facebook SDK's CallbackManager: the host hands it its activity results, and it
 * passes each to the sign-in or dialog that asked for it.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
