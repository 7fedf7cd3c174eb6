/*
 * Singleton front end for the game that passes each call to the account, Google Play billing,
 * analytics, push, survey, web view and social-sharing modules, using the activity held in the
 * inherited mActivity field as their context. Start-up takes two steps: SDKInit copies channel
 * settings into a PZConfig and an AccountConfig, sets up the account and billing modules, and
 * then, once a Google Play advertising id exists, runs initialize. initialize wires up push,
 * notifications, deep links and surveys, and then reports success through the stored
 * PZSDKListener. The photo-sharing helpers do file and download work on ThreadPoolManager.EXECUTOR
 * and call their listener from that thread.
 */
package com.dravorio.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.AccountConfig;
import com.dravorio.sdk.account.AccountListener;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZAdjustHelper;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.analyze.pzdatacollector.PZAnalyticsSDK;
import com.dravorio.sdk.common.PZType;
import com.dravorio.sdk.deeplink.PZDeepLinkWrapper;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.PZFcmPush;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.notification.PZNotificationWrapper;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.survey.PZSurveyWrapper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Convert;
import com.dravorio.sdk.utils.FanPage;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most methods read mActivity without a null check, so BasePlatform must hold a live activity
 * before SDKInit or any of these calls run.
 */
public class PZPlatform extends BasePlatform {

    /**
     * Rebuilt from PZChannelConfig on every SDKInit call; it is null until then unless getConfig
     * creates it first.
     */
    private PZConfig mConfig;
    /**
     * Set by SDKInit and handed to the account, billing, push, notification and deep-link modules;
     * it also receives onSDKInitFinish.
     */
    private PZSDKListener mSDKListener;

    /**
     * Holder idiom: the JVM loads this nested class, and so builds INSTANCE, only on the first
     * getInstance call, which makes creation lazy and thread-safe without locks.
     */
    private static final class PZPlatformHolder {

        /**
         * The lint warning is suppressed because the static singleton keeps a reference to an
         * activity through mActivity.
         */
        @SuppressLint("StaticFieldLeak")
        private static PZPlatform INSTANCE = new PZPlatform();
    }

    /**
     * Kept private so that getInstance is the only way to obtain the object.
     */
    private PZPlatform() {

    }

    public static PZPlatform getInstance() {
        return PZPlatformHolder.INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Before SDKInit this returns a blank PZConfig that is not filled from channel config, and
     * SDKInit later replaces it with a new object, so a caller holding the early reference never
     * sees the initialized values.
     */
    public PZConfig getConfig() {
        if (this.mConfig == null) {
            this.mConfig = new PZConfig();
        }
        return this.mConfig;
    }

    @Override
    public void SDKInit(PZSDKListener listener) {
        // init config
        this.mConfig = new PZConfig();
        // The values go from PZChannelConfig into mConfig first, because the AccountConfig below
        // is filled from mConfig.
        this.mConfig.setDebug(PZChannelConfig.getInstance().isDebug());
        this.mConfig.setGameId(PZChannelConfig.getInstance().getGameId());
        this.mConfig.setGameSecret(PZChannelConfig.getInstance().getGameSecret());
        this.mConfig.setOfflineEnable(PZChannelConfig.getInstance().isOfflineEnable());

        // init listener
        this.mSDKListener = listener;

        //print log
        Logger.i("BaseLibrary Version: " + getBaseLibraryVersion());
        // env is logged as a number, and the suffix gives its meaning, the same mapping the
        // environment toast in initialize uses.
        Logger.i("Puzzle SDK Version >>>>>>" + getSDKVersion() + ", env=" + PZChannelConfig.getInstance().getEnv() + ", explain: 0-product, 1-sandbox, 2-develop");

        // init account module
        AccountConfig accountConfig = new AccountConfig();
        // AccountConfig repeats the four mConfig values; only the friends flag is read directly
        // from channel config.
        accountConfig.setGameId(this.mConfig.getGameId());
        accountConfig.setGameSecret(this.mConfig.getGameSecret());
        accountConfig.setOfflineEnable(this.mConfig.isOfflineEnable());
        accountConfig.setDebug(this.mConfig.isDebug());
        accountConfig.setNeedFriends(PZChannelConfig.getInstance().isFriendsEnable());
        // The account module receives the same listener as every other module, so account events
        // and the init result all reach one PZSDKListener.
        PZAccount.getInstance().init(mActivity, accountConfig, mSDKListener);

        // init google iap
        PZGooglePlayIAP.getInstance().initGooglePlay(mActivity, this.mConfig.isDebug(), mSDKListener);

        // init the platform after get google play service advertising id
        if (TextUtils.isEmpty(PZDevice.getGooglePlayAdId(mActivity))) {
            // When no advertising id is stored yet, it is fetched asynchronously and initialize is
            // deferred to the callback, so onSDKInitFinish fires only after the id is available.
            PZDevice.initializeGooglePlayAdId(mActivity, new PZDevice.OnGooglePlayAdIdListener() {
                @Override
                public void onGooglePlayAdId(String adId) {
                    // The qualified this reaches the outer singleton from inside the anonymous
                    // listener.
                    PZPlatform.this.initialize();
                }
            });
        } else {
            // When the id is already known, initialization finishes synchronously within the
            // SDKInit call.
            initialize();
        }
    }

    /**
     * Second half of start-up, reached from either branch of SDKInit. The steps do not depend on
     * each other except the last: the success callback comes after every module has been set up.
     */
    private void initialize() {
        // init push
        int resId = mActivity.getResources().getIdentifier("google_app_id", "string", mActivity.getPackageName());
        // getIdentifier returns 0 when the app has no google_app_id string resource, and in that
        // case FCM push setup is skipped entirely.
        if (resId != 0) {
            PZFcmPush.getInstance().init(mActivity, mSDKListener);
        }

        // init notification
        PZNotificationWrapper.getInstance().setNotificationListener(mSDKListener);

        // init deeplink
        PZDeepLinkWrapper.setDeepLinkListener(mSDKListener);

        // init survey
        PZSurveyWrapper.getInstance().initialize();

        // warn when not running in the production environment
        if (PZChannelConfig.getInstance().getEnv() != 0) {
            // Toasts must be shown on the main thread, and initialize may run inside the
            // advertising-id callback, so the toast is posted with runOnUiThread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An env of 1 prints "sandbox", and any other non-zero value, such as 2,
                    // prints "develop".
                    Toast.makeText(mActivity, String.format("The app run %s environment !", PZChannelConfig.getInstance().getEnv() == 1 ? "sandbox" : "develop"), Toast.LENGTH_LONG).show();
                }
            });
        }

        // trace app launch
        Analyze.traceLaunch(mActivity);

        // Status 0 signals success. No other status is ever sent from this class.
        mSDKListener.onSDKInitFinish(0, "SDK init successful !");
    }

    @Override
    public boolean isBound(int channel) {
        // The account methods below pass straight to PZAccount, adding mActivity wherever that
        // module needs a context.
        return PZAccount.getInstance().isBound(channel);
    }

    @Override
    public void login(int channel, AccountListener listener) {
        PZAccount.getInstance().login(mActivity, channel, listener);
    }

    @Override
    public void login(String data) {
        PZAccount.getInstance().login(mActivity, data);
    }

    @Override
    public void resetAccount() {
        PZAccount.getInstance().resetAccount(mActivity);
    }

    @Override
    public void switchAccount(int channel, boolean isRestoredGuest) {
        PZAccount.getInstance().switchAccount(mActivity, channel, isRestoredGuest);
    }

    @Override
    public void bindAccount(int channel, boolean isRestoredGuest) {
        PZAccount.getInstance().bindAccount(mActivity, channel, isRestoredGuest);
    }

    @Override
    public void updateBind(int channel) {
        PZAccount.getInstance().updateBind(mActivity, channel);
    }

    @Override
    public void resetAccount(String userId) {
        PZAccount.getInstance().resetAccount(mActivity, userId);
    }

    @Deprecated
    @Override
    public void unbindAccount(int channel) {
        // Still routed to PZAccount even though the method is marked deprecated.
        PZAccount.getInstance().unbindAccount(mActivity, channel);
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return PZAccount.getInstance().getOfflineUser(mActivity);
    }

    @Override
    public PZUserInfo getCurrentUserInfo() {
        return PZAccount.getInstance().getCurrentUserInfo();
    }

    @Override
    public void enterGame(PZPlayer info) {
        // The base class records the player first. PZAppData then stores it for the analytics
        // attribute maps, and billing is told that the game has been entered.
        super.enterGame(info);
        PZAppData.getInstance().setPlayer(info);
        PZGooglePlayIAP.getInstance().enterGame();
    }

    @Override
    public void localizedProducts(List<String> productIds) {
        PZGooglePlayIAP.getInstance().localizedProducts(productIds);
    }

    @Override
    public void pay(final Activity activity, PZProduct product) {
        // Uses the caller's activity rather than mActivity, so the purchase flow runs on whichever
        // activity the game passes in.
        PZGooglePlayIAP.getInstance().pay(activity, product);
    }

    @Override
    public void historyOrders(int orderType, OnHistoryOrdersListener listener) {
        PZAccount.getInstance().historyOrders(mActivity, orderType, listener);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Billing resources are released after the base class has finished its own cleanup.
        PZGooglePlayIAP.getInstance().dispose();
    }

    @Override
    public void setGameInfo(PZGameInfo info) {
        super.setGameInfo(info);
        // Game info is kept in two places, the base class and PZAppData, which feeds the KPI, RUM
        // and MBI attributes.
        PZAppData.getInstance().setGameInfo(info);
    }

    @Override
    public String getSDKVersion() {
        // The SDK version reported here comes from the account module.
        return PZAccount.getInstance().getSdkVersion();
    }

    @Override
    public void showWebView(String requestUrl, boolean isLandscape, String closeImageName, WebViewListener listener) {
        PZWebViewHelper.showWebView(mActivity, requestUrl, isLandscape, closeImageName, listener);
    }

    @Override
    public void showSurvey(String type, JSONObject data, SurveyListener listener) {
        PZSurveyWrapper.getInstance().showSurvey(mActivity, type, data, listener);
    }

    @Override
    public void storeReview() {
        PZUtils.storeReview(mActivity);
    }

    @Override
    public void traceEvent(int source, String eventName, String data) {
        // source picks the analytics backend: 1 is Facebook, 2 is Firebase, 3 is PZAdjustHelper
        // and 6 is PZAnalyticsSDK. Any other value, such as 4 or 5, drops the event silently. data
        // is JSON text, converted to a Bundle or a Map depending on the backend.
        switch (source) {
            case 1:
                // Facebook tracking is skipped when channel config has no Facebook app id.
                if (!TextUtils.isEmpty(PZChannelConfig.getInstance().getFacebook_app_id())) {
                    PZFacebookHelper.getInstance().traceEvent(eventName, Convert.json2Bundle(data));
                }
                break;
            case 2:
                PZFirebaseHelper.getInstance(mActivity).traceEvent(eventName, Convert.json2Bundle(data));
                break;
            case 3:
                PZAdjustHelper.getInstance().traceEvent(eventName, Convert.json2Map(data));
                break;
            case 6:
                try {
                    // Null or empty data tracks the event with no properties. Otherwise data must
                    // parse as a JSON object; a parse failure is logged and the event is not sent.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject properties = new JSONObject(data);
                        PZAnalyticsSDK.sharedInstance(mActivity).track(eventName, properties);
                    } else {
                        PZAnalyticsSDK.sharedInstance(mActivity).track(eventName);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e("PZPlatform:", "eventName:" + eventName + "\n invalid params:" + data + "\n not a JSON");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public Map<String, Object> getBIAttrs() {
        Map<String, Object> attrs = new HashMap<>();
        // KPI attributes are added first and RUM attributes second, so a key present in both maps
        // keeps its RUM value.
        attrs.putAll(PZAppData.getInstance().getKPIAttrs());
        attrs.putAll(PZAppData.getInstance().getRUMAttrs());
        return attrs;
    }

    @Override
    public void traceCompleteTutorial() {
        Analyze.traceCompleteTutorial(mActivity);
    }

    @Override
    public void setUserProperties(Map<String, Object> map) {
        PZFirebaseHelper.getInstance(mActivity).setUserProperties(map);
    }

    @Override
    public void setSessionTimeoutDuration(long sessionTimeoutDuration) {
        PZFirebaseHelper.getInstance(mActivity).setSessionTimeoutDuration(sessionTimeoutDuration);
    }

    @Override
    public String getMBIProperties() {
        JSONObject params = new JSONObject();
        Map<String, Object> attrs = PZAppData.getInstance().getMBIAttrs();
        for (Map.Entry<String, Object> item : attrs.entrySet()) {
            try {
                // Every value is turned into a string, so numbers and booleans arrive as JSON
                // strings: 3 becomes "3". A put that throws skips only that entry.
                params.put(item.getKey(), item.getValue().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params.toString();
    }

    @Override
    public String getMBIBasics() {
        JSONObject params = new JSONObject();
        try {
            // session_id and launch_id are read from static fields of PZAnalyticsSDK, so they
            // reflect whatever session it currently holds.
            params.put("session_id", PZAnalyticsSDK.session_id);
            params.put("launch_id", PZAnalyticsSDK.launch_id);
            params.put("user_id", PZAccount.getInstance().getCurrentUserInfo().getUserId());
            params.put("data_version", "3.0");
            params.put("pkg_channel", PZChannelConfig.getInstance().getChannel());
            // app_id is the MBI tag with its last ".client.bi" and everything after it removed:
            // "game.x.client.bi" gives "game.x".
            params.put("app_id", PZChannelConfig.getInstance().getTag_MBI().substring(0, PZChannelConfig.getInstance().getTag_MBI().lastIndexOf(".client.bi")));
        } catch (JSONException e) {
            // If a put throws, the fields added before the failure are still returned.
            e.printStackTrace();
        }
        return params.toString();
    }

    @Override
    public String getPushDeviceTokenMessage() {
        return PZFcmPush.getInstance().getPushDeviceTokenMessage();
    }

    @Override
    public void showCommunity(int type) {
        // Each type opens its fan page using ids or paths from channel config. Any other type does
        // nothing.
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                FanPage.openFBFanPage(mActivity, PZChannelConfig.getInstance().getFacebookPageId(), PZChannelConfig.getInstance().getFacebookPagePath());
                break;
            case PZType.TYPE_TWITTER:
                FanPage.openTwitterFanPage(mActivity, PZChannelConfig.getInstance().getTwitterFansPagePath());
                break;
            case PZType.TYPE_YOUTUBE:
                FanPage.openYouTubeFanPage(mActivity, PZChannelConfig.getInstance().getYoutubePageChannelId());
                break;
            case PZType.TYPE_INSTAGRAM:
                FanPage.openInsFanPage(mActivity, PZChannelConfig.getInstance().getInsPagePath());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isConnected(int channel) {
        // Facebook is asked directly. Twitter and channel 13, which goes to the Google helper,
        // first check that support is present and return false when it is not. Every other channel
        // returns false.
        switch (channel) {
            case PZType.TYPE_FACEBOOK:
                return PZFacebookHelper.getInstance().isConnected();
            case PZType.TYPE_TWITTER:
                if (PZUtils.isTwitterSupported()) {
                    return PZTwitterHelper.getInstance().isConnected();
                }
                return false;
            case 13:
                if (PZUtils.isGoogleSupported()) {
                    return PZGoogleHelper.getInstance().isConnected(getActivity());
                } else {
                    return false;
                }
            default:
                return false;
        }
    }

    @Override
    public void disconnect(int channel) {
        // Facebook and channel 13 log out unconditionally, Twitter logs out only when it is
        // supported, and any other channel returns at once.
        switch (channel) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().logout();
                return;
            case 13:
                PZGoogleHelper.getInstance().logout(getActivity());
                return;
            case PZType.TYPE_TWITTER:
                if (PZUtils.isTwitterSupported()) {
                    PZTwitterHelper.getInstance().logout();
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void shareLink(int channel, String link, String quote, ShareLinkListener listener) {
        switch (channel) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().shareLink(mActivity, link, quote, listener);
                return;
            case PZType.TYPE_TWITTER:
                if (PZUtils.isTwitterSupported()) {
                    // The Twitter helper takes the quote before the link, the reverse of this
                    // method's parameter order.
                    PZTwitterHelper.getInstance().shareLink(mActivity, quote, link, listener);
                } else if (listener != null) {
                    // The listener is optional. When it is null, an unsupported Twitter share ends
                    // without any report.
                    listener.shareLinkCallback(41003, "Twitter is not support!");
                    Logger.i("Twitter is not support!");
                }
                return;
            // Channel 19 shares through the Line app, found by its package name, instead of
            // through an SDK helper.
            case 19:
                if (PZUtils.checkApkExist(getActivity(), "jp.naver.line.android")) {
                    Uri lineUrl = Uri.parse("line://msg/text/" + link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, lineUrl);
                    getActivity().startActivity(intent);
                    if (listener != null) {
                        listener.shareLinkCallback(0, "Share link by line success");
                    }
                } else if (listener != null) {
                    listener.shareLinkCallback(45001, "Line application is not installed");
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void sharePhoto(int channel, final byte[] imagePNG, int width, final String photoUrl, final String description, final String url, final SharePhotoListener listener) {
        // Each channel goes to its own share routine. An unknown channel returns without calling
        // the listener.
        switch (channel) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.getInstance().sharePhoto(mActivity, imagePNG, width, photoUrl, description, listener);
                return;
            case PZType.TYPE_TWITTER:
                sharePhotoByTwitter(imagePNG, photoUrl, description, url, listener);
                return;
            case PZType.TYPE_INSTAGRAM:
                sharePhotoByInstagram(imagePNG, photoUrl, listener);
                return;
            case 19:
                sharePhotoByLine(mActivity, imagePNG, photoUrl, listener);
                return;
            default:
                return;
        }
    }

    /**
     * Line sharing tries the image bytes first and photoUrl second; the file and network work runs
     * on the thread pool, and the listener is called from that pool thread. The ComponentName
     * sends the intent straight to Line's chat-picker activity rather than showing a chooser.
     */
    private void sharePhotoByLine(final Context cxt, final byte[] imagePNG, final String photoUrl, final SharePhotoListener listener) {
        if (PZUtils.checkApkExist(getActivity(), "jp.naver.line.android")) {
            final ComponentName componentName = new ComponentName(
                    "jp.naver.line.android",
                    "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");

            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // share photo by byte array
                    if (imagePNG != null) {
                        // When the bytes cannot be written to a file, control falls through to the
                        // URL branch below rather than failing at once.
                        File imageFile = PZUtils.bytesToImageFile(cxt, imagePNG);
                        if (imageFile != null && imageFile.isFile()) {
                            Uri imageUri = PZUtils.getImageContentUri(getActivity(), imageFile);
                            sharePhotoByLine(imageUri, componentName);
                            if (listener != null) {
                                listener.sharePhotoCallback(0, "share photo by line success");
                            }
                            return;
                        }
                    }

                    // share photo by url
                    if (!TextUtils.isEmpty(photoUrl)) {
                        // Downloads the image on this background thread, since network access is
                        // not allowed on the main thread.
                        final Bitmap shareBitmap = PZUtils.returnBitMap(photoUrl, 5);
                        try {
                            File imageFile = PZUtils.saveFile(mActivity, shareBitmap, "temp2.png");
                            if (imageFile != null) {
                                Uri imageUri = PZUtils.getImageContentUri(getActivity(), imageFile);
                                sharePhotoByLine(imageUri, componentName);
                                if (listener != null) {
                                    listener.sharePhotoCallback(0, "share photo by line success");
                                }
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached when saveFile returns null or throws. If the bytes were unusable
                        // and photoUrl is empty, neither branch runs and the listener is never
                        // called.
                        if (listener != null) {
                            listener.sharePhotoCallback(45003, "Params is not valid");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.sharePhotoCallback(45001, "Line application is not installed");
            }
        }
    }

    /**
     * Sends ACTION_SEND with the image URI as EXTRA_STREAM, and the set component means no chooser
     * is shown.
     */
    private void sharePhotoByLine(Uri imageUri, ComponentName componentName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The MIME type string joins both jpeg and png with a comma.
        intent.setType("image/jpeg," + "image/png");
        intent.setComponent(componentName);
        getActivity().startActivity(intent);
    }

    /**
     * Follows the same order as the Line path: bytes first, then URL, all on the thread pool. The
     * gate here is PZUtils.isTwitterSupported rather than a package check, and the Twitter helper
     * reports the result.
     */
    private void sharePhotoByTwitter(final byte[] imagePNG, final String photoUrl, final String description, final String url, final SharePhotoListener listener) {
        if (PZUtils.isTwitterSupported()) {
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (imagePNG != null) {
                        File imageFile = PZUtils.bytesToImageFile(mActivity, imagePNG);
                        if (imageFile != null && imageFile.isFile()) {
                            Uri imageUri;
                            if (PZUtils.checkApkExist(getActivity(), "com.twitter.android")) {
                                imageUri = PZUtils.getImageContentUri(getActivity(), imageFile);
                            } else {
                                imageUri = Uri.fromFile(imageFile);
                            }
                            PZTwitterHelper.getInstance().sharePhotoByTwitter(getActivity(), imageUri, description, url, listener);
                            return;
                        }
                    }

                    // share photo by url
                    if (!TextUtils.isEmpty(photoUrl)) {
                        final Bitmap shareBitmap = PZUtils.returnBitMap(photoUrl, 5);
                        try {
                            File imageFile = PZUtils.saveFile(mActivity, shareBitmap, "temp2.png");
                            if (imageFile != null) {
                                Uri imageUri;
                                if (PZUtils.checkApkExist(getActivity(), "com.twitter.android")) {
                                    imageUri = PZUtils.getImageContentUri(getActivity(), imageFile);
                                } else {
                                    imageUri = Uri.fromFile(imageFile);
                                }
                                // The URL branch passes an empty string for url, whereas the byte
                                // branch passes the caller's url.
                                PZTwitterHelper.getInstance().sharePhotoByTwitter(getActivity(), imageUri, description, "", listener);
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            // The failure code is the same 41003 used when Twitter is not
                            // supported.
                            listener.sharePhotoCallback(41003, "Params is not valid");
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.sharePhotoCallback(41003, "Twitter is not support!");
                Logger.i("Twitter is not support!");
            }
        }
    }

    /**
     * Instagram is detected with isPackageInstalled from the base class. Sharing tries bytes, then
     * a downloaded copy, then a URI built straight from photoUrl.
     */
    private void sharePhotoByInstagram(final byte[] imagePNG, final String photoUrl, final SharePhotoListener listener) {
        if (isPackageInstalled(PZType.TYPE_INSTAGRAM)) {
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (imagePNG != null) {
                        File imageFile = PZUtils.bytesToImageFile(mActivity, imagePNG);
                        if (imageFile != null && imageFile.isFile()) {
                            // In this branch success is reported before the share intent starts;
                            // in the URL branch below it is reported after.
                            if (listener != null) {
                                listener.sharePhotoCallback(0, "Share by instagram success");
                            }
                            Uri imageUri = PZUtils.getImageContentUri(getActivity(), imageFile);
                            PZUtils.sharePhotoByIns(mActivity, imageUri);
                            return;
                        }
                    }

                    // share url
                    if (!TextUtils.isEmpty(photoUrl)) {
                        Bitmap shareImageBitmap = PZUtils.returnBitMap(photoUrl, 5);
                        try {
                            // The downloaded copy is saved as temp3.png, a different name from the
                            // temp2.png used by the Line and Twitter paths.
                            File imageFile = PZUtils.saveFile(mActivity, shareImageBitmap, "temp3.png");
                            if (imageFile != null) {
                                Uri imageUri = PZUtils.getImageContentUri(getActivity(), imageFile);
                                PZUtils.sharePhotoByIns(mActivity, imageUri);
                                if (listener != null) {
                                    listener.sharePhotoCallback(0, "Share by instagram success");
                                }
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Last fallback when saving fails: build a URI from photoUrl with
                        // getImageUri. This branch reports only failure, so a successful share
                        // here calls no listener.
                        Uri imageUri = PZUtils.getImageUri(mActivity, photoUrl);
                        if (imageUri != null) {
                            PZUtils.sharePhotoByIns(mActivity, imageUri);
                        } else {
                            if (listener != null) {
                                listener.sharePhotoCallback(44003, "Params is not valid");
                            }
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.sharePhotoCallback(44001, "Instagram app is not installed");
            }
        }
    }

    @Override
    public void setAvatarSize(int size, int channel) {
        // The channel is passed on to the Facebook helper, which is the only avatar handler used.
        PZFacebookHelper.getInstance().setAvatarSize(size, channel);
    }

    @Override
    public void friends(int channel, FriendListener listener) {
        // The channel argument is not read, so friends always come from the Facebook helper.
        PZFacebookHelper.getInstance().findFriends(mActivity, listener);
    }

    @Override
    public void invite(String title, String message, GameRequestListener listener) {
        PZFacebookHelper.getInstance().gameInvite(mActivity, title, message, listener);
    }

    @Override
    public void request(String title, String message, String to, List<String> itemList, int type, GameRequestListener listener) {
        // Every game-request parameter, including the item list and type, goes to Facebook
        // unchanged.
        PZFacebookHelper.getInstance().gameRequest(mActivity, title, message, to, itemList, type, listener);
    }

    @Override
    public String getKPIAttrs() {
        // The same KPI map used by getBIAttrs, serialized here on its own as JSON object text.
        return new JSONObject(PZAppData.getInstance().getKPIAttrs()).toString();
    }

    @Override
    public String getConfigAttrs() {
        // Returns the raw config content that PZChannelConfig holds.
        return PZChannelConfig.getInstance().getConfigContent();
    }

    @Override
    public String getCurrentUserId() {
        // Read from the current PZUserInfo on each call rather than cached here;
        // getCurrentClientId works the same way.
        return PZAccount.getInstance().getCurrentUserInfo().getUserId();
    }

    @Override
    public String getCurrentClientId() {
        return PZAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    @Override
    public String getDeviceId() {
        // getInstance().getActivity() is this object's own mActivity, so the install id is looked
        // up with the same activity.
        return PZDevice.getDeviceInstallId(getInstance().getActivity());
    }

    @Override
    public void setRUMHandleEvent(RUMHandleEvent rumEvent) {
        // The RUM event handler is stored in PZRUMHelper rather than in this class.
        PZRUMHelper.getInstance().setRUMHandleEvent(rumEvent);
    }

    @Override
    public void setCrashUserId(String userId) {
        // The crash-reporting calls below go to PZFirebaseHelper, which is obtained with the
        // current activity each time.
        PZFirebaseHelper.getInstance(getInstance().getActivity()).setCrashUserId(userId);
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> customKeyValue) {
        PZFirebaseHelper.getInstance(getInstance().getActivity()).setCrashCustomKey(customKeyValue);
    }

    @Override
    public void recordException(String name, String reason, String stackTrace) {
        PZFirebaseHelper.getInstance(getInstance().getActivity()).recordException(name, reason, stackTrace);
    }
}
