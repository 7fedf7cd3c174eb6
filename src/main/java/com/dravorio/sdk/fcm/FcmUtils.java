/*
 * Sends the device's push token to a notification server for the signed-in user. The token and a
 * non-zero numeric user id are checked on the calling thread, and the signature fields are built
 * there too. The JSON POST itself is then queued on an executor, so the blocking network call does
 * not run on the caller's thread.
 */
package com.dravorio.sdk.fcm;

import android.text.TextUtils;

import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmUtils {

    public static void pushDeviceTokenTOServer(final String deviceToken) {
        if (TextUtils.isEmpty(deviceToken)) {
            return;
        }

        // userId stays 0 when there is no current user or the id is empty, and the check below
        // then drops the request; Long.parseLong throws NumberFormatException for a non-numeric
        // id.
        long userId = 0;
        if (PZAccount.getInstance().getCurrentUserInfo() != null && !TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId())) {
            userId = Long.parseLong(PZAccount.getInstance().getCurrentUserInfo().getUserId());
        }

        if (userId == 0) {
            return;
        }

        final long user_id = userId;
        // The timestamp is in seconds, not milliseconds, and the same value is both signed and
        // sent.
        final long timestamp = System.currentTimeMillis() / 1000;
        final long project_id = Long.parseLong(PZChannelConfig.getInstance().getGameId());
        final String secret_key = PZChannelConfig.getInstance().getGameSecret();
        // The signature is the MD5 of "gameId:timestamp:secret"; for example, gameId 12 and
        // timestamp 1000 hash "12:1000:" followed by the secret, while the secret itself is never
        // put in the body.
        final String signature = PZUtils.md5(PZChannelConfig.getInstance().getGameId() + ":" + timestamp + ":" + secret_key);
        // The request values are captured as finals before queuing, so the runnable sends the user
        // and time as of this call.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject registerJson = new JSONObject();
                try {
                    registerJson.put("project_id", project_id);
                    registerJson.put("timestamp", timestamp);
                    registerJson.put("signature", signature);
                    registerJson.put("user_id", user_id);
                    registerJson.put("device_type", "phone");
                    registerJson.put("platform_type", "gcm");
                    registerJson.put("device_token", deviceToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZFcm registerDeviceToken requestJsonString=" + registerJson.toString());
                // The response is only logged; there is no retry and no result reaches the caller.
                String ret = OkHttpUtils.syncPostRequest("https://notification.pushservice.example/add-device", registerJson);
                Logger.i("PZFcm registerDeviceToken response=" + ret);
            }
        });
    }
}
