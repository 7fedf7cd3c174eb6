/*
 * Stand-in for the Facebook SDK's GameRequestDialog: starts the request screen for result; the
 * host hands back the result ("request_id" and the "to" recipients on success).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts an activity for com.facebook.GAME_REQUEST where the SDK shows its own request dialog,
 * reading the request id and "to" recipients from the result extras; no recipients give an empty
 * list, and a null result counts as a cancel.
 */
public class GameRequestDialog {
    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public static final class Result {
        private final String mRequestId;
        private final List<String> mRecipients;

        Result(String requestId, List<String> recipients) {
            mRequestId = requestId;
            mRecipients = recipients;
        }

        public String getRequestId() {
            return mRequestId;
        }

        public List<String> getRequestRecipients() {
            return mRecipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        CallbackManagerImpl.dispatch(resultCode, data, callback, new CallbackManagerImpl.ResultReader<Result>() {
                            @Override
                            public Result read(Intent data) {
                                ArrayList<String> to = data.getStringArrayListExtra("to");
                                return new Result(data.getStringExtra("request_id"), to == null ? new ArrayList<String>() : to);
                            }
                        });
                    }
                });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST");
        content.writeTo(intent);
        mActivity.startActivityForResult(intent, CallbackManagerImpl.GAME_REQUEST_CODE);
    }
}
