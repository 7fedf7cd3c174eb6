/*
 * Loads the asset file into a JSONObject once through init, then answers each setting by looking
 * up its key there. Until init succeeds, or when the file is missing or not valid JSON, the typed
 * getters return the org.json default for their type: false, 0 or an empty string.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The channel's settings, read once from the JSON file shipped in assets.
 */
public class PZChannelConfig {
    private static final String CONFIG_FILE = "pz_channel_config.json";
    private static final PZChannelConfig INSTANCE = new PZChannelConfig();

    /**
     * Starts as "{}" so getConfigContent never returns null.
     */
    private String mContent = "{}";
    private JSONObject mConfig = new JSONObject();

    public static PZChannelConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
            // 4096 bytes is appended in order.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // mContent is set before parsing, so text that is not valid JSON still shows in
            // getConfigContent while mConfig keeps its earlier value, empty on a first call.
            mContent = out.toString(StandardCharsets.UTF_8.name());
            mConfig = new JSONObject(mContent);
        } catch (Exception e) {
            // A missing file or bad JSON is only logged, and the SDK carries on with the defaults.
            Logger.e("Read " + CONFIG_FILE + " failed: " + e);
        }
    }

    /**
     * The config file's text as shipped.
     */
    public String getConfigContent() {
        return mContent;
    }

    public boolean isDebug() {
        return mConfig.optBoolean("debug");
    }

    /**
     * 0 product, 1 sandbox, 2 develop.
     */
    public int getEnv() {
        // A missing env key gives 0, the product environment.
        return mConfig.optInt("env");
    }

    public String getGameId() {
        // An absent gameId yields "", not null, so callers need a check for emptiness rather than
        // for null.
        return mConfig.optString("gameId");
    }

    public String getGameSecret() {
        return mConfig.optString("gameSecret");
    }

    public boolean isOfflineEnable() {
        return mConfig.optBoolean("offlineEnable");
    }

    public boolean isFriendsEnable() {
        return mConfig.optBoolean("friendsEnable");
    }

    public boolean isAutoBind() {
        return mConfig.optBoolean("autoBind");
    }

    public String getChannel() {
        return mConfig.optString("channel");
    }

    public String getFacebook_app_id() {
        return mConfig.optString("facebook_app_id");
    }

    public String getFacebookPageId() {
        return mConfig.optString("facebookPageId");
    }

    public String getFacebookPagePath() {
        return mConfig.optString("facebookPagePath");
    }

    public String getTwitterFansPagePath() {
        return mConfig.optString("twitterFansPagePath");
    }

    public String getYoutubePageChannelId() {
        return mConfig.optString("youtubePageChannelId");
    }

    public String getInsPagePath() {
        return mConfig.optString("insPagePath");
    }

    public String getAppToken_ADJ() {
        return mConfig.optString("appToken_ADJ");
    }

    public String getFirstLaunchEventToken_ADJ() {
        return mConfig.optString("firstLaunchEventToken_ADJ");
    }

    public String getCompleteTutorialEventToken_ADJ() {
        return mConfig.optString("completeTutorialEventToken_ADJ");
    }

    public String getLoginEventToken_ADJ() {
        return mConfig.optString("loginEventToken_ADJ");
    }

    public String getPaymentEventToken() {
        return mConfig.optString("paymentEventToken_ADJ");
    }

    public String getAppId_BLY() {
        return mConfig.optString("appId_BLY");
    }

    public String getTag_MBI() {
        return mConfig.optString("tag_MBI");
    }

    public String getKey_MBI() {
        return mConfig.optString("key_MBI");
    }

    public String getUrl_MBI() {
        return mConfig.optString("url_MBI");
    }
}
