package com.dravorio.sdk.account;

import android.content.Context;

import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.utils.PZNetUtils;

/**
 * Starts the account module: the request layer, Google sign-in and the re-login of an offline
 * user when the network returns.
 */
class PZAccountWrapper {

    void init(Context context, AccountConfig config) {
        AccountProcess.getInstance().initialize(config);
        int resId = context.getResources().getIdentifier("default_web_client_id", "string", context.getPackageName());
        if (resId != 0) {
            PZGoogleHelper.getInstance().init(context, context.getString(resId));
        }
        PZNetUtils.NetWorkChangeReceiver.register(context, AccountRequest.mOnNetStateChangeListener);
    }
}
