/*
 * Turns Unity's calls into SDK calls, pairing each asynchronous one with a listener inherited from
 * UnityMessage so that results flow back through those callbacks. Calls that take structured data
 * receive it as JSON text and unpack it into PZPlayer, PZGameInfo, PZProduct, lists or maps before
 * handing it to PZPlatform or PZAccount. Malformed JSON in enterGame, setGameInfo,
 * localizedProducts, pay, showSurvey and request throws JSONException back to the caller, while
 * the three map setters go through Convert.json2Map and pass null on instead.
 */
package com.dravorio.sdk.unity;

import android.app.Activity;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.unity.base.UnityMessage;
import com.dravorio.sdk.utils.Convert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What Unity calls here rather than on PZPlatform: the calls whose results come back through
 * UnityMessage's callbacks, and those whose argument Unity passes as JSON text. Everything else
 * Unity calls on PZPlatform.getInstance() directly.
 */
public class PZUnityBridge extends UnityMessage {

    /**
     * The activity is looked up on every call rather than cached, so account and payment calls use
     * whatever activity PZPlatform holds at that moment.
     */
    private static Activity activity() {
        return PZPlatform.getInstance().getActivity();
    }

    public void SDKInit() {
        PZPlatform.getInstance().SDKInit(mSDKListener);
    }

    public void login(int channel) {
        PZPlatform.getInstance().login(channel, mSDKListener);
    }

    public void emailRegister(String email, String password, String code) {
        PZAccount.getInstance().emailRegister(activity(), email, password, code, mSDKListener);
    }

    public void emailLogin(String email, String password, boolean isSwitch) {
        PZAccount.getInstance().emailLogin(activity(), email, password, isSwitch, mSDKListener);
    }

    public void emailBind(String email, String password, String code) {
        PZAccount.getInstance().emailBind(activity(), email, password, code, mSDKListener);
    }

    public void historyOrders(int orderType) {
        PZPlatform.getInstance().historyOrders(orderType, mHistoryOrdersListener);
    }

    /**
     * playerJson: {"playerId", "serverId"}.
     */
    public void enterGame(String playerJson) throws JSONException {
        // optString gives an empty string for a missing key, so {"playerId":"7"} enters the game
        // with serverId "".
        JSONObject json = new JSONObject(playerJson);
        PZPlayer player = new PZPlayer();
        player.setPlayerId(json.optString("playerId"));
        player.setServerId(json.optString("serverId"));
        PZPlatform.getInstance().enterGame(player);
    }

    /**
     * gameInfoJson: {"gameLanguage", "gameVersion", "resVersion"}.
     */
    public void setGameInfo(String gameInfoJson) throws JSONException {
        JSONObject json = new JSONObject(gameInfoJson);
        PZGameInfo info = new PZGameInfo();
        info.setGameLanguage(json.optString("gameLanguage"));
        info.setGameVersion(json.optString("gameVersion"));
        info.setResVersion(json.optString("resVersion"));
        PZPlatform.getInstance().setGameInfo(info);
    }

    /**
     * productIdsJson: a JSON array of product ids.
     */
    public void localizedProducts(String productIdsJson) throws JSONException {
        PZPlatform.getInstance().localizedProducts(toList(productIdsJson));
    }

    /**
     * productJson: {"productId", "productName", "payload"}.
     */
    public void pay(String productJson) throws JSONException {
        JSONObject json = new JSONObject(productJson);
        PZProduct product = new PZProduct();
        product.setProductId(json.optString("productId"));
        // The null fallback leaves productName null when the key is absent, unlike productId and
        // payload, which become empty strings.
        product.setProductName(json.optString("productName", null));
        product.setPayload(json.optString("payload"));
        PZPlatform.getInstance().pay(activity(), product);
    }

    public void showWebView(String url, boolean hideToolbar, String backgroundColor) {
        PZPlatform.getInstance().showWebView(url, hideToolbar, backgroundColor, mWebViewListener);
    }

    public void showSurvey(String collectorHash, String customVariablesJson) throws JSONException {
        // Unlike the map setters below, malformed custom variables throw here instead of becoming
        // null.
        PZPlatform.getInstance().showSurvey(collectorHash, new JSONObject(customVariablesJson), mSurveyListener);
    }

    public void shareLink(int channel, String link, String quote) {
        PZPlatform.getInstance().shareLink(channel, link, quote, mShareLinkListener);
    }

    public void sharePhoto(int channel, byte[] imagePNG, int width, String photoUrl, String description, String url) {
        PZPlatform.getInstance().sharePhoto(channel, imagePNG, width, photoUrl, description, url, mSharePhotoListener);
    }

    public void friends(int channel) {
        PZPlatform.getInstance().friends(channel, mFriendListener);
    }

    public void invite(String title, String message) {
        PZPlatform.getInstance().invite(title, message, inviteRequestListener);
    }

    /**
     * recipientsJson: a JSON array of user ids.
     */
    public void request(String title, String message, String data, String recipientsJson, int type)
            throws JSONException {
        PZPlatform.getInstance().request(title, message, data, toList(recipientsJson), type, requestListener);
    }

    public void setRUMHandleEvent() {
        PZPlatform.getInstance().setRUMHandleEvent(rumHandleEvent);
    }

    public void notificationEnabled() {
        // The boolean goes back through notificationEnable as the text "true" or "false" rather
        // than as a return value.
        notificationEnable(String.valueOf(PZPlatform.getInstance().notificationEnabled()));
    }

    public void setExtendDeviceAttrs(String attrsJson) {
        // Empty or malformed JSON reaches the platform as a null map rather than throwing.
        PZPlatform.getInstance().setExtendDeviceAttrs(Convert.json2Map(attrsJson));
    }

    public void setUserProperties(String propertiesJson) {
        PZPlatform.getInstance().setUserProperties(Convert.json2Map(propertiesJson));
    }

    public void setCrashCustomKey(String keysJson) {
        PZPlatform.getInstance().setCrashCustomKey(Convert.json2Map(keysJson));
    }

    private static List<String> toList(String jsonArray) throws JSONException {
        // Elements keep their array order, so ["a","b"] gives [a, b], and an empty array gives an
        // empty list, not null.
        JSONArray array = new JSONArray(jsonArray);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
