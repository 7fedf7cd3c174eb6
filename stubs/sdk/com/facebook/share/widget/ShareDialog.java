/*
 * Stand-in for the Facebook SDK's ShareDialog: starts the share screen for result with the
 * content as extras; the host hands back the result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Starts an activity for com.facebook.SHARE with the content as extras, where the SDK picks its
 * own share dialog; success yields an empty Sharer.Result, lacking the SDK's post id.
 */
public class ShareDialog {
    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        CallbackManagerImpl.dispatch(resultCode, data, callback, new CallbackManagerImpl.ResultReader<Sharer.Result>() {
                            @Override
                            public Sharer.Result read(Intent data) {
                                return new Sharer.Result();
                            }
                        });
                    }
                });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        content.writeTo(intent);
        mActivity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
