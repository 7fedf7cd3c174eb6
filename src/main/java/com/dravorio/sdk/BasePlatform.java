/*
 * Gives platform implementations default bodies for the game, account, payment, push, event and
 * extension calls, so a subclass overrides only what its platform supports and must implement only
 * SDKInit. Many defaults just log a "not implement" warning, and the identity and attribute
 * getters return null or false. A few calls do real work here: notifications, store review, the
 * web view, the app version and installed-package checks delegate to PZNotification, PZUtils or
 * PZWebViewHelper, passing the inherited mActivity. Player, game info and extra device attributes
 * live in static fields, so what one instance stores is read by the static getters from anywhere.
 */
package com.dravorio.sdk;

import androidx.annotation.RequiresApi;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.Listener.RUMHandleEvent;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;
import com.dravorio.sdk.account.IChinaAccount;
import com.dravorio.sdk.account.IGlobalAccount;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.base.IGame;
import com.dravorio.sdk.common.PZType;
import com.dravorio.sdk.event.IEvent;
import com.dravorio.sdk.extend.IExtend;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.payment.IGlobalPay;
import com.dravorio.sdk.payment.IPay;
import com.dravorio.sdk.push.IPush;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePlatform extends BaseAppLifecycle
        implements IGame, IChinaAccount, IGlobalAccount, IGlobalPay, IPay, IPush, IEvent, IExtend {
    /**
     * Static, so all BasePlatform instances share one value; it stays null until enterGame is
     * called.
     */
    private static PZPlayer mPlayer;
    private static PZGameInfo mGameInfo;
    private static Map<String, Object> mExtendDeviceInfo;

    /**
     * The only abstract method in this class: each platform subclass supplies its own
     * initialisation and receives the PZSDKListener here.
     */
    public abstract void SDKInit(PZSDKListener sdkListener);

    @Override
    public void enterGame(PZPlayer player) {
        // Stores the reference as given and replaces any earlier player; passing null makes
        // getPlayer fall back to an empty PZPlayer again.
        mPlayer = player;
    }

    public static PZPlayer getPlayer() {
        // When nothing is stored, a new PZPlayer is built on each call and not kept, so changes
        // made to it are lost and two calls return different objects.
        return mPlayer == null ? new PZPlayer() : mPlayer;
    }

    @Override
    public void setGameInfo(PZGameInfo gameInfo) {
        mGameInfo = gameInfo;
    }

    public static PZGameInfo getGameInfo() {
        // Same fallback as getPlayer: an unset value yields a fresh PZGameInfo that is not saved.
        return mGameInfo == null ? new PZGameInfo() : mGameInfo;
    }

    @Override
    public void traceEvent(int eventType, String eventId, String eventParams) {
        // Default bodies like this one only log a warning and do nothing else; a platform that
        // supports the call must override it.
        Logger.w("'traceEvent(int type, String eventName, String jsonString)' method not implement !");
    }

    @Override
    public void traceCompleteTutorial() {
        Logger.w("'traceCompleteTutorial()' method not implement !");
    }

    @Override
    public void setUserProperties(Map<String, Object> userProperties) {
        Logger.w("'setUserProperties(Map<String, Object> properties)' method not implement !");
    }

    @Override
    public void setExtendDeviceAttrs(Map<String, Object> deviceAttrs) {
        // Kept by reference, so later changes the caller makes to this map show up in
        // getExtendDeviceInfo.
        mExtendDeviceInfo = deviceAttrs;
    }

    public static Map<String, Object> getExtendDeviceInfo() {
        // When unset, an empty HashMap is created on each call, and entries put into it are not
        // retained.
        return mExtendDeviceInfo == null ? new HashMap<>() : mExtendDeviceInfo;
    }

    @Override
    public void setSessionTimeoutDuration(long millisecond) {
        Logger.w("'setSessionTimeoutDuration(long interval)' method not implement !");
    }

    @Override
    public void login(String clientID) {
        Logger.w("'login(String deviceId)' method not implement !");
    }

    @Override
    public void logout() {
        Logger.w("'logout()' method not implement !");
    }

    @Override
    public void exit() {
        Logger.w("'exit()' method not implement !");
    }

    @Override
    public void bindAccount(int bindType, boolean isSwitch) {
        Logger.w("'bindAccount(int socialType, boolean silent)' method not implement !");
    }

    @Override
    public void updateBind(int bindType) {
        Logger.w("'updateBind(int socialType)' method not implement !");
    }

    @Override
    public void unbindAccount(int bindType) {
        Logger.w("'unbindAccount(int socialType)' method not implement !");
    }

    @Override
    public void resetAccount() {
        Logger.w("'resetAccount()' method not implement !");
    }

    @Override
    public void resetAccount(String anonymousToken) {
        Logger.w("'resetAccount(String clientId)' method not implement !");
    }

    @Override
    public void localizedProducts(List<String> productIds) {
        Logger.w("'localizedProducts(List<String> productIds)' method not implement !");
    }

    @Override
    public void historyOrders(int orderType, OnHistoryOrdersListener listener) {
        Logger.w("'historyOrders(int orderType, OnHistoryOrdersListener listener)' method not implement !");
    }

    @Override
    public void showWebView(String url, boolean hideActions, String navColor, WebViewListener webViewListener) {
        Logger.w("'showWebView(String url, boolean hiddenToolbar, String backgroundColor, WebViewListener webViewListener)' method not implement !");
        // Opens the page through PZWebViewHelper on the inherited mActivity, passing the toolbar
        // flag, colour and listener through unchanged.
        PZWebViewHelper.showWebView(mActivity, url, hideActions, navColor, webViewListener);
    }

    @Override
    public void showSurvey(String cid, JSONObject customVariables, SurveyListener surveyListener) {
        Logger.w("'showSurvey(String collectorHash, JSONObject customVariables, SurveyListener listener)' method " +
                "not implement !");
    }

    @Override
    public void storeReview() {
        // Delegates to PZUtils with the inherited mActivity as context.
        PZUtils.storeReview(mActivity);
    }

    @Override
    public void showCommunity(int type) {
        Logger.w("'showCommunity(int socialType)' method not implement !");
    }

    @Override
    public void disconnect(int socialType) {
        Logger.w("'disconnect(int socialType)' method not implement !");
    }

    @Override
    public void shareLink(int shareType, String contentUrl, String requestId,
                          ShareLinkListener shareLinkListener) {
        Logger.w("'shareLink(@PZType.PZSocialType int socialType, String linkUrl, String quota, " +
                "ShareLinkListener shareLinkListener)' method not implement !");
    }

    @Override
    public void sharePhoto(int shareType, byte[] bitmapByte, int byteLength, String assetsPhotoPath,
                           String photoPath, String content, SharePhotoListener sharePhotoListener) {
        Logger.w("'sharePhoto(@PZType.PZShareType int shareType, byte[] imageData, int length, String " +
                "imageUrl, String caption, String linkUrl, SharePhotoListener sharePhotoListener)' method not " +
                "implement !");
    }

    @Override
    public void setAvatarSize(int width, int height) {
        Logger.w("'setAvatarSize(int width, int height)' method not implement !");
    }

    @Override
    public void friends(int type, FriendListener listener) {
        Logger.w("'friends(int socialType, FriendListener listener)' method not implement !");
    }

    @Override
    public void invite(String title, String message, GameRequestListener gameRequestListener) {
        Logger.w("'invite(String title, String message, GameRequestListener gameRequestListener)' method not " +
                "implement !");
    }

    @Override
    public void request(String title, String message, String data, List<String> channelIds, int mode,
                        GameRequestListener gameRequestListener) {
        Logger.w("'request(String title, String message, String data, List<String> recipients, int filterType, " +
                "GameRequestListener gameRequestListener)' method not implement !");
    }

    @Override
    public boolean isPackageInstalled(int type) {
        // Social type ids mapped to the package of their app
        String packageName;
        switch (type) {
            case PZType.TYPE_FACEBOOK:
                packageName = "com.facebook.katana";
                break;
            case PZType.TYPE_TWITTER:
                packageName = "com.twitter.android";
                break;
            case PZType.TYPE_INSTAGRAM:
                packageName = "com.instagram.android";
                break;
            case PZType.TYPE_YOUTUBE:
                packageName = "com.google.android.youtube";
                break;
            default:
                // Any other type, including unknown ids, gets an empty package name and still goes
                // to the check below.
                packageName = "";
                break;
        }
        // For example, PZType.TYPE_TWITTER selects its package string above, and that name is what
        // PZUtils.checkApkExist looks up against mActivity.
        return PZUtils.checkApkExist(mActivity, packageName);
    }

    @Override
    public String getAppVersion() {
        // Delegated to PZUtils with mActivity; unlike getBaseLibraryVersion, the value is not a
        // fixed string in this class.
        return PZUtils.getAppVersionName(mActivity);
    }

    @Override
    public void setCrashUserId(String clientID) {
        Logger.w("'setCrashUserId(String userId)' method not implement !");
    }

    @Override
    public void setCrashCustomKey(Map<String, Object> keyValues) {
        Logger.w("'setCrashCustomKey(Map<String, Object> keys)' method not implement !");
    }

    /**
     * The body is empty, so the handler passed in is dropped unless a subclass overrides this
     * method.
     */
    public void setRUMHandleEvent(RUMHandleEvent event) {

    }

    @Override
    public void recordException(String name, String reason, String stack) {
        Logger.w("'recordException(String name, String reason, String stackTrace)' method not implement !");
    }

    @Override
    public boolean notificationEnabled() {
        // Like the notification methods below, it hands the inherited mActivity to PZNotification
        // as its context.
        return PZNotification.isNotificationEnabled(mActivity);
    }

    /**
     * Callers must guard this with an API level 26 check; the annotation lets lint flag calls that
     * don't.
     */
    @RequiresApi(api = 26)
    @Override
    public void openNotificationSetting() {
        PZNotification.openNotificationSetting(mActivity);
    }

    @Override
    public void displayLocalNotification(String channelId, String channelName, String title, String message,
                                         String summary, int smallIconResourceId) {
        // The last argument is fixed to false for this entry point; the other arguments pass
        // through unchanged.
        PZNotification.displayLocalNotification(mActivity, channelId, channelName,
                title, message, summary, smallIconResourceId, false);
    }

    @Override
    public void displayLocalCustomNotification(String soundName, String title, String message, String summary,
                                               int largeIcon) {
        PZNotification.displayLocalCustomNotification(mActivity, soundName, title, message,
                summary, largeIcon);
    }

    @Override
    public void displayLocalRepeatNotification(String channelId, String channelName, String title, String message,
                                               int repeatHour, long timeInMillis) {
        // repeatHour and timeInMillis are forwarded as they are, and PZNotification decides how
        // the repeat is scheduled.
        PZNotification.displayLocalRepeatNotification(mActivity, channelId, channelName, title, message,
                repeatHour, timeInMillis);
    }

    @Override
    public void clearAllNotifications() {
        PZNotification.clearAllNotifications(mActivity);
    }

    @Override
    public void cancelAllNotifications() {
        PZNotification.cancelAllNotifications(mActivity);
    }

    @Override
    public boolean isBound(int type) {
        // By default every type reports not bound and not connected; account platforms override
        // these.
        return false;
    }

    @Override
    public boolean isConnected(int type) {
        return false;
    }

    @Override
    public String getCurrentUserId() {
        // The identity getters below return null by default, so callers must check for null until
        // a subclass supplies real values.
        return null;
    }

    @Override
    public PZUserInfo getCurrentUserInfo() {
        return null;
    }

    @Override
    public String getCurrentClientId() {
        return null;
    }

    @Override
    public PZUserInfo getOfflineUser() {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getPushDeviceTokenMessage() {
        return null;
    }

    public String getBaseLibraryVersion() {
        // A fixed string in this class, reported the same by every subclass that does not override
        // it.
        return "1.0.3";
    }

    @Override
    public Map<String, Object> getBIAttrs() {
        // The attribute getters default to null as well, including the map-returning getBIAttrs.
        return null;
    }

    @Override
    public String getKPIAttrs() {
        return null;
    }

    @Override
    public String getConfigAttrs() {
        return null;
    }

    @Override
    public String getMBIBasics() {
        return null;
    }

    @Override
    public String getMBIProperties() {
        return null;
    }
}
