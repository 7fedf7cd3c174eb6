/*
 * Base for social login screens: subclasses supply the AuthData whose callback receives a cancel,
 * error or success report, after which the activity finishes, and onDestroy calls clearCallback on
 * that same AuthData.
 */
package com.dravorio.sdk.common.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

public abstract class BaseAuthActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Requested before super.onCreate and ahead of any content, since window features cannot
        // be added once content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    protected void handleCancel() {
        getAuthData().getCallback().onCancel();
        finish();
    }

    protected void handleError(Throwable e) {
        getAuthData().getCallback().onError(e);
        finish();
    }

    protected void handleSuccess(SocialUser user) {
        getAuthData().getCallback().onSuccess(user);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAuthData().clearCallback();
    }

    protected abstract AuthData getAuthData();
}
