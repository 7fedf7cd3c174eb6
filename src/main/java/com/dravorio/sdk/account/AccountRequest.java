/*
 * Runs the SDK's account network flows: session-key, guest, social and email login, account reset,
 * switch, bind, update-bind, unbind, email registration and paid-order history. Each flow builds a
 * JSON body on top of PZAppData's fields, posts it synchronously from a task on
 * ThreadPoolManager.SINGLE_EXECUTOR, and reports the server's code through an AccountListener or
 * GlobalAccountListener callback. On success, parseResponse turns the response "data" into a
 * PZUserInfo, saves it to SharedPreferences under the login type taken from the request payload,
 * and stores it in the static currentUserInfo that the bind, unbind and history requests later
 * read. When the network is down or a login gets an empty response, the offline handlers load the
 * saved user instead. They also remember the activity and listener, so the network listener at the
 * bottom can retry the login once the connection returns.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZAppData;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.common.PZType;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZMessage;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequest {

    /**
     * These four values only choose which listener callback handleRelateSocialOperateFailed
     * invokes. SOCIAL_LOGIN is the one case that does not report the failure directly; it falls
     * back to handleOfflineLogin instead.
     */
    private static final int SWITCH_ACCOUNT = 1;
    private static final int SOCIAL_LOGIN = 2;
    private static final int BIND = 3;
    private static final int UNBIND = 4;

    private AccountConfig mAccountConfig;
    /**
     * Shared by every instance because it is static. Successful flows replace it with
     * parseResponse's result and the offline handlers replace it with a saved or fresh user.
     * Requests built without a header (bind, update-bind, unbind, email bind, order history) read
     * its clientId and sessionKey, so one of those flows must have filled it first.
     */
    private static PZUserInfo currentUserInfo;
    private static boolean isLogin = false; // indicates whether is logged in user.
    /**
     * Set to true only by the two offline handlers and back to false by parseResponse. Together
     * with offlineActivity and offlineAccountListener, it tells mOnNetStateChangeListener whether
     * a login should be retried when the network returns.
     */
    private static boolean isOfflineLogin = false;
    private static AccountListener offlineAccountListener;
    /**
     * A weak reference, so a remembered offline activity can still be collected. The reconnect
     * retry is skipped once get() returns null.
     */
    private static WeakReference<Activity> offlineActivity;

    /**
     * -1 means "nothing to save". Each flow copies its request payload here just before
     * parseResponse, and saveLocalUserInfo consumes it and resets it to -1. A flow that never sets
     * it therefore writes nothing to local storage.
     */
    private int login_type = -1;
    /**
     * Hold the server code and message, or the JSON exception text, for the RUM trace that follows
     * each response. They are nulled right after the trace.
     */
    private String ret_code, msg;

    /**
     * The config supplies the gameId sent in most requests and the isOfflineEnable switch checked
     * by both offline handlers.
     */
    AccountRequest(AccountConfig accountConfig) {
        this.mAccountConfig = accountConfig;
    }

    /**
     * Resumes a session by sending a stored sessionKey and fpid. The request payload is the login
     * type last saved by saveLocalUserInfo, so after a successful login parseResponse rewrites the
     * same storage slot. With no network, or an empty response, it hands off to
     * handleOfflineLogin.
     */
    void doSessionKeyLogin(final Activity activity, final String sessionKey, final String fpid, final AccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available, doSessionKeyLogin.");
            handleOfflineLogin(activity, listener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", mAccountConfig.getGameId());
                    requestJson.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestJson.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    // The SharedPreferences file and "type" key are the ones readLocalUserInfo and
                    // saveLocalUserInfo use. With nothing stored, the default TYPE_GUEST is sent.
                    // This local variable only feeds the payload; the login_type field is set from
                    // the payload after the response.
                    int login_type = activity.getSharedPreferences("com.dravorio.sdk.account", Context.MODE_PRIVATE).getInt("type", PZType.TYPE_GUEST);
                    requestJson.put("payload", String.valueOf(login_type));
                    requestJson.put("sessionKey", sessionKey);
                    requestJson.put("fpid", fpid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount session key login requestJsonString=" + requestJson.toString());

                // syncPostRequest blocks this executor thread. An empty or null result is treated
                // as a connection failure and goes to the offline branch below.
                String response = OkHttpUtils.syncPostRequest(Constants.sessionKeyLoginUrl, requestJson);
                Logger.i("PZAccount session key login response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        // The login type is read back from the request, not from the response. If
                        // a saved type of 102 went out as "102", login_type becomes 102 and
                        // parseResponse saves the user under key "102".
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request account login api success.
                            String data = responseJson.optString("data");
                            // parseResponse also saves the user locally, sets isLogin and clears
                            // the offline flag. It must therefore run before the listener is told
                            // the login succeeded.
                            currentUserInfo = parseResponse(activity, data, null);
                            if (listener != null) {
                                listener.onLoginFinish(0, "Session Login successful !", currentUserInfo);
                            }
                            // analytics
                            Analyze.traceLogin(activity);
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser(activity);
                            }
                        } else if (code == 20014) {
                            // session key login failed, fall back to auto login.
                            AccountProcess.getInstance().autoLogin(activity, listener);
                        } else {
                            if (listener != null) {
                                listener.onLoginFinish(code, PZMessage.getErrorMsg(activity, code), null);
                            }
                        }
                        // These run after whichever branch was taken, including the fallback, so
                        // the trace records the code this server call actually returned.
                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            listener.onLoginFinish(20011, "parse data exception !", null);
                        }
                    }
                    // Sends OkHttpUtils' static url, http_status and cost from the request just
                    // made to the RUM helper. Clearing http_status, cost and the two instance
                    // fields afterwards keeps one request's values from reaching the next trace.
                    // This block is the same in every flow that got a non-empty response.
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    handleOfflineLogin(activity, listener);
                }
            }
        });
    }

    /**
     * Guest login. A non-empty deviceId argument replaces the install id from PZDevice; otherwise
     * the body matches the session-key login, with the payload always fixed to TYPE_GUEST. The
     * result is saved in the guest storage slot. A missing network or an empty response both end
     * in handleOfflineLogin.
     */
    void doLogin(final Activity activity, final String deviceId, final AccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available. doLogin");

            handleOfflineLogin(activity, listener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", mAccountConfig.getGameId());
                    if (!TextUtils.isEmpty(deviceId)) {
                        requestJson.put("deviceId", deviceId);
                    } else {
                        requestJson.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    }
                    requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestJson.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    requestJson.put("payload", String.valueOf(PZType.TYPE_GUEST));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount login requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.accountLoginUrl, requestJson);
                Logger.i("PZAccount login response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        final int code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request account login api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, null);
                            if (listener != null) {
                                listener.onLoginFinish(0, "Login successful !", currentUserInfo);
                            }
                            // analytics
                            Analyze.traceLogin(activity);
                            // Only the success path records a login; the new-user event fires only
                            // when the server's isNew flag was parsed as true.
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser(activity);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoginFinish(code, PZMessage.getErrorMsg(activity, code), null);
                            }
                        }
                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            listener.onLoginFinish(20011, "parse data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    handleOfflineLogin(activity, listener);
                }
            }
        });
    }

    /**
     * Logs in with a third-party account that the caller has already authorised.
     * buildSocialDataForRequest adds the token and profile, and the header map adds the gameId,
     * install id and a freshly generated clientUuid. No network check is made up front. A non-zero
     * code, a parse error or an empty response all go to handleRelateSocialOperateFailed with
     * SOCIAL_LOGIN, which signs out of the social provider and then falls back to
     * handleOfflineLogin.
     */
    void socialLoginExecute(final Activity activity, final int socialType, final Object socialUserInfo, final AccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> header = new HashMap<>();
                header.put("gameId", mAccountConfig.getGameId());
                header.put("deviceId", PZDevice.getDeviceInstallId(activity));
                header.put("clientUuid", PZUtils.getNewDeviceUUID());// a new client id for every social login

                JSONObject requestJson = buildSocialDataForRequest(socialType, socialUserInfo, header);
                Logger.i("PZAccount socialLogin requestJsonString=" + requestJson.toString());

                String response;
                // The channel config chooses between two login endpoints; apart from the URL, the
                // request and its handling are the same.
                if (PZChannelConfig.getInstance().isAutoBind()) {
                    response = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginUrl, requestJson);
                } else {
                    response = OkHttpUtils.syncPostRequest(Constants.accountSocialLoginNotAutoBindUrl, requestJson);
                }
                Logger.i("PZAccount socialLogin response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        // buildSocialDataForRequest puts the social type in as the payload, so the
                        // user is saved under the key for that social type.
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request account social login api success.
                            String data = responseJson.optString("data");
                            // socialUserInfo is passed so parseResponse can copy the provider
                            // token into the matching bind entry, because the server's bindInfo
                            // carries no token.
                            currentUserInfo = parseResponse(activity, data, socialUserInfo);
                            if (listener != null) {
                                listener.onLoginFinish(0, "Social login successful !", currentUserInfo);
                            }

                            // analytics
                            Analyze.traceLogin(activity);
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser(activity);
                            }
                        } else {
                            // request failed.
                            handleRelateSocialOperateFailed(activity, SOCIAL_LOGIN, code, responseJson.optString("msg"), socialUserInfo, true, socialType, listener);
                        }

                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        handleRelateSocialOperateFailed(activity, SOCIAL_LOGIN, 20011, "Parse data exception !", socialUserInfo, true, socialType, listener);
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    // request failed.
                    handleRelateSocialOperateFailed(activity, SOCIAL_LOGIN, 10000, "Social login request, http connect error !", socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Creates a new guest account. It sends newClientId when it is non-empty and a newly generated
     * UUID otherwise. On success, currentUserInfo is replaced and saved in the guest slot. On
     * failure, the server's own "msg" goes to the listener, unlike the login flows, which look up
     * PZMessage text. With no network or an empty response, handleOfflineReset builds the new
     * account locally.
     */
    void resetAccountExecute(final Activity activity, final String newClientId, final GlobalAccountListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");

            handleOfflineReset(activity, newClientId, listener);
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", mAccountConfig.getGameId());
                    requestJson.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestJson.put("payload", String.valueOf(PZType.TYPE_GUEST));

                    if (TextUtils.isEmpty(newClientId)) {
                        requestJson.put("clientUuid", PZUtils.getNewDeviceUUID());
                    } else {
                        requestJson.put("clientUuid", newClientId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount resetAccount requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.accountNewAccountUrl, requestJson);
                Logger.i("PZAccount resetAccount response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, null);
                            if (listener != null) {
                                listener.onResetFinish(0, "Reset account successful !", currentUserInfo);
                            }

                            // analytics
                            Analyze.traceLogin(activity);
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser(activity);
                            }
                        } else {
                            // failed.
                            if (listener != null) {
                                listener.onResetFinish(code, responseJson.optString("msg"), null);
                            }
                        }

                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            listener.onResetFinish(20011, "Parse data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    handleOfflineReset(activity, newClientId, listener);
                }
            }
        });
    }

    /**
     * Moves the device to the account behind the given social login. Unlike social login, it keeps
     * the current user's clientId in the header. That header line reads currentUserInfo without a
     * null check, so a user must already be loaded. Failures sign out of the provider and reach
     * onSwitchAccountFinish through handleRelateSocialOperateFailed. A success records a login but
     * never a new-user event.
     */
    void switchAccountExecute(final Activity activity, final int socialType,
                              final Object socialUserInfo, final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                Map<String, String> header = new HashMap<>();
                header.put("gameId", mAccountConfig.getGameId());
                header.put("deviceId", PZDevice.getDeviceInstallId(activity));
                header.put("clientUuid", currentUserInfo.getClientId());//切换账号不用创建新的UUID

                JSONObject requestJson = buildSocialDataForRequest(socialType, socialUserInfo, header);
                Logger.i("PZAccount switchAccount requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.accountSwitchAccountUrl, requestJson);
                Logger.i("PZAccount switchAccount response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request switch account api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, socialUserInfo);
                            if (listener != null) {
                                listener.onSwitchAccountFinish(0, "Switch account successful !", currentUserInfo);
                            }

                            // analytics
                            Analyze.traceLogin(activity);
                        } else {
                            // request failed.
                            handleRelateSocialOperateFailed(activity, SWITCH_ACCOUNT, code, responseJson.optString("msg"), socialUserInfo, true, socialType, listener);
                        }

                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        handleRelateSocialOperateFailed(activity, SWITCH_ACCOUNT, 20011, "Parse data exception !", socialUserInfo, true, socialType, listener);
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    // request failed.
                    handleRelateSocialOperateFailed(activity, SWITCH_ACCOUNT, 10000, "Switch account request, http connect error !", socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Binds a social account to the logged-in user. The header is null, so
     * buildSocialDataForRequest uses the current user's clientId and sessionKey. A success
     * replaces currentUserInfo with the returned profile. Code 20018 is reported without changing
     * currentUserInfo. Any other failure signs out of the provider and reports PZMessage's text
     * for the code.
     */
    void bindAccountExecute(final Activity activity, final int socialType,
                            final Object socialUserInfo, final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                JSONObject requestJson = buildSocialDataForRequest(socialType, socialUserInfo, null);
                Logger.i("PZAccount bindAccount requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, requestJson);
                Logger.i("PZAccount bindAccount response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request account social bind api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, socialUserInfo);
                            if (listener != null) {
                                listener.onBindFinish(0, "Bind account successful !", currentUserInfo);
                            }
                        } else if (code == 20018) {
                            // For 20018, the listener receives a user holding only the response's
                            // fpid and clientUuid plus the social data built from what the caller
                            // passed in. A socialType other than the three handled here leaves
                            // that user without social data.
                            PZUserInfo temp = parseBindResponse(responseJson.optString("data"));
                            if (socialType == PZType.TYPE_FACEBOOK) {
                                temp.setFacebookSocialData(buildDataForSocialData(socialUserInfo, socialType));
                            } else if (socialType == PZType.TYPE_TWITTER) {
                                temp.setTwitterSocialData(buildDataForSocialData(socialUserInfo, socialType));
                            } else if (socialType == 13) {
                                temp.setGoogleSocialData(buildDataForSocialData(socialUserInfo, socialType));
                            }
                            if (listener != null) {
                                listener.onBindFinish(code, PZMessage.getErrorMsg(activity, code), temp);
                            }
                        } else {
                            // request failed.
                            handleRelateSocialOperateFailed(activity, BIND, code, PZMessage.getErrorMsg(activity, code), socialUserInfo, true, socialType, listener);
                        }

                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        handleRelateSocialOperateFailed(activity, BIND, 20011, "Parse data exception !", socialUserInfo, true, socialType, listener);
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    // request failed.
                    handleRelateSocialOperateFailed(activity, BIND, 10000, "Bind account request, http connect error !", socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Same body and handling as bindAccountExecute, but it posts to the update-bind endpoint and
     * has no special 20018 branch. Failures pass the server's "msg" rather than PZMessage text,
     * and every outcome is reported through onBindFinish.
     */
    void executeUpdateBind(final Activity activity, final int socialType, final Object socialUserInfo, final GlobalAccountListener listener) {

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                JSONObject requestJson = buildSocialDataForRequest(socialType, socialUserInfo, null);
                Logger.i("PZAccount updateBind requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.accountUpdateBindUrl, requestJson);
                Logger.i("PZAccount updateBind response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request account social bind api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, socialUserInfo);
                            if (listener != null) {
                                listener.onBindFinish(0, "Update bind successful !", currentUserInfo);
                            }
                        } else {
                            handleRelateSocialOperateFailed(activity, BIND, code, responseJson.optString("msg"), socialUserInfo, true, socialType, listener);
                        }

                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        handleRelateSocialOperateFailed(activity, BIND, 20011, "Parse data exception !", socialUserInfo, true, socialType, listener);
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    handleRelateSocialOperateFailed(activity, BIND, 10000, "Update bind request, http connect error !", socialUserInfo, true, socialType, listener);
                }
            }
        });
    }

    /**
     * Removes a social binding from the current account. It never sets login_type, so
     * parseResponse here does not save anything locally unless a value was left unconsumed.
     * Failures call the handler with logout set to false, so the provider session is kept except
     * in the Facebook cases below.
     */
    void unbindAccountExecute(final Activity activity, final int socialType, final Object socialUserInfo, final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                JSONObject requestJson = buildSocialDataForRequest(socialType, socialUserInfo, null);
                Logger.i("PZAccount unbindAccount requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.accountUnbindUrl, requestJson);
                Logger.i("PZAccount unbindAccount response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            // request account social unbind api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, socialUserInfo);
                            // Only the Facebook session is closed after a successful unbind; the
                            // Twitter and 13 sessions are left signed in.
                            if (socialType == PZType.TYPE_FACEBOOK) {
                                PZFacebookHelper.getInstance().logout();
                            }
                            if (listener != null) {
                                listener.onUnbindFinish(0, "Unbind account successful !", currentUserInfo);
                            }
                        } else {

                            // 20019 closes the Facebook session whatever socialType was requested.
                            if (20019 == code) {
                                // kill fb session now.
                                PZFacebookHelper.getInstance().logout();
                            }

                            // request failed.
                            handleRelateSocialOperateFailed(activity, UNBIND, code, responseJson.optString("msg"), socialUserInfo, false, socialType, listener);
                        }

                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        handleRelateSocialOperateFailed(activity, UNBIND, 20011, "Parse data exception !", socialUserInfo, false, socialType, listener);
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    // request failed.
                    handleRelateSocialOperateFailed(activity, UNBIND, 10000, "Unbind account request, http connect error !", socialUserInfo, false, socialType, listener);
                }
            }
        });
    }

    /**
     * Never returns null: before any login, it creates and keeps an empty PZUserInfo, so later
     * calls return that same object until a flow replaces it.
     */
    static PZUserInfo getCurrentUserInfo() {
        if (currentUserInfo == null) {
            currentUserInfo = new PZUserInfo();
        }
        return currentUserInfo;
    }

    /**
     * Builds the user that offline mode would use, without changing currentUserInfo or any offline
     * flag. It is the saved user for the last stored type, or a new one carrying only the device
     * UUID.
     */
    static PZUserInfo getOfflineUser(Context context) {
        PZUserInfo temp = readLocalUserInfo(context);
        if (temp == null) {
            temp = new PZUserInfo();
            temp.setClientId(PZUtils.getDeviceUUID(context));
        }
        return temp;
    }

    /**
     * True once any parseResponse call has run. Nothing in this class sets it back to false, and
     * the offline handlers do not set it.
     */
    public static boolean isLogin() {
        return isLogin;
    }

    /**
     * Common failure path for the social flows. The listener is typed Object and cast by type:
     * SWITCH_ACCOUNT, BIND and UNBIND need a GlobalAccountListener, while SOCIAL_LOGIN needs an
     * AccountListener. The returned user carries only the social data rebuilt from socialUserInfo,
     * so the caller can see which account failed. An unknown type value sends no callback at all.
     */
    private void handleRelateSocialOperateFailed(Activity activity, int type, int code, String errorMsg, Object socialUserInfo, boolean logout, int socialType, Object listener) {
        // kill social session now.
        if (logout) {
            // Signs out only for the three social types listed here; any other socialType skips
            // this step.
            switch (socialType) {
                case PZType.TYPE_TWITTER:
                    PZTwitterHelper.getInstance().logout();
                    break;
                case PZType.TYPE_FACEBOOK:
                    PZFacebookHelper.getInstance().logout();
                    break;
                case 13:
                    PZGoogleHelper.getInstance().logout(activity);
                    break;
            }
        }
        if (listener != null) {
            PZUserInfo temp = new PZUserInfo();
            // buildDataForSocialData casts socialUserInfo according to socialType. The object must
            // match the type given, or the cast throws.
            PZUserInfo.PZUserSocialData socialData = buildDataForSocialData(socialUserInfo, socialType);
            switch (socialType) {
                case PZType.TYPE_TWITTER:
                    temp.setTwitterSocialData(socialData);
                    break;
                case PZType.TYPE_FACEBOOK:
                    temp.setFacebookSocialData(socialData);
                    break;
                case 13:
                    temp.setGoogleSocialData(socialData);
                    break;
            }
            switch (type) {
                case SWITCH_ACCOUNT:
                    ((GlobalAccountListener) listener).onSwitchAccountFinish(code, errorMsg, temp);
                    break;
                case BIND:
                    ((GlobalAccountListener) listener).onBindFinish(code, errorMsg, temp);
                    break;
                case UNBIND:
                    ((GlobalAccountListener) listener).onUnbindFinish(code, errorMsg, temp);
                    break;
                case SOCIAL_LOGIN:
                    // A failed social login is not reported as a failure. handleOfflineLogin
                    // answers instead, with 20000 and the saved user when offline mode is on, or
                    // 10000 and null otherwise. The original code and message, and the temp user
                    // built above, are dropped.
                    handleOfflineLogin(activity, (AccountListener) listener);
                    break;
            }
        }
    }

    /**
     * Offline fallback for the login flows. With offline mode on, it records the activity and
     * listener for the reconnect retry, then loads the saved user for the last stored type. If
     * nothing is saved, it uses a new user holding the device UUID, and it reports code 20000.
     * With offline mode off, it reports 10000 and a null user. Neither branch sets isLogin.
     */
    public void handleOfflineLogin(Activity activity, AccountListener listener) {
        if (mAccountConfig.isOfflineEnable()) {
            // offline mode set, handled normal.
            Logger.i("PZAccount login offlineMode.");
            isOfflineLogin = true;
            offlineActivity = new WeakReference<>(activity);
            offlineAccountListener = listener;
            currentUserInfo = readLocalUserInfo(activity);
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(activity));
            }
            if (listener != null) {
                listener.onLoginFinish(20000, "Offline login successful !", currentUserInfo);
            }
        } else {
            // no offline mode set.
            if (listener != null) {
                listener.onLoginFinish(10000, "Account login request, http connect error !", null);
            }
        }
    }

    /**
     * Offline counterpart of resetAccountExecute. It makes a new user whose clientId is
     * newClientId, or a refreshed device UUID when newClientId is empty, and saves it. Storing a
     * GlobalAccountListener in offlineAccountListener compiles only because GlobalAccountListener
     * is assignable to AccountListener, which lets the reconnect retry call it as a login
     * listener.
     */
    private void handleOfflineReset(Activity activity, String newClientId, GlobalAccountListener listener) {
        if (mAccountConfig.isOfflineEnable()) {
            // offline mode set, handled normal.
            Logger.i("PZAccount reset offlineMode.");
            isOfflineLogin = true;
            offlineActivity = new WeakReference<>(activity);
            offlineAccountListener = listener;
            currentUserInfo = new PZUserInfo();
            if (TextUtils.isEmpty(newClientId)) {
                currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(activity));
            } else {
                currentUserInfo.setClientId(newClientId);
            }
            // Saved as a guest account (type 1), as the online reset saves it.
            login_type = PZType.TYPE_GUEST;
            saveLocalUserInfo(activity, currentUserInfo);
            if (listener != null) {
                listener.onResetFinish(20000, "Offline reset account successful !", currentUserInfo);
            }
        } else {
            // no offline mode set.
            if (listener != null) {
                listener.onResetFinish(10000, "Account reset request, http connect error !", null);
            }
        }
    }

    /**
     * Turns a success response's "data" string into a PZUserInfo and makes it the stored,
     * logged-in user. If the JSON is malformed, the fields read so far are kept and the rest stay
     * at their defaults, but the user is still saved, isLogin is still set and a non-null result
     * is returned. The login flows can therefore call isNew() on it directly.
     */
    private PZUserInfo parseResponse(Context context, String data, Object socialUserInfo) {
        PZUserInfo temp = new PZUserInfo();
        try {
            JSONObject dataObj = new JSONObject(data);
            temp.setUserId(dataObj.optString("fpid"));
            temp.setSessionKey(dataObj.optString("sessionKey"));
            temp.setUserIdCreateTs(dataObj.optLong("createTimeMs"));
            temp.setClientId(dataObj.optString("clientUuid"));
            temp.setNew(dataObj.optBoolean("isNew"));

            PZUserInfo.PZGameParams gameParams = new PZUserInfo.PZGameParams();
            // Missing server fields become "" for host and port and 0 for status. A user whose
            // data has no server information gets these values.
            gameParams.setHost(dataObj.has("serverHost") ? dataObj.optString("serverHost") : "");
            gameParams.setPort(dataObj.has("serverPort") ? dataObj.optString("serverPort") : "");
            gameParams.setStatus(dataObj.has("serverStatus") ? dataObj.optInt("serverStatus") : 0);
            temp.setGameParams(gameParams);

            // The server's clientUuid is handed to PZUtils.setDeviceUuid, even when it is empty
            // because the key was missing.
            PZUtils.setDeviceUuid(context, temp.getClientId());

            // Bind entries are read only on API 19 and above; on older devices the user keeps no
            // social data from the response.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                JSONArray bindArray = dataObj.optJSONArray("bindInfos");
                if (bindArray != null && bindArray.length() > 0) {
                    for (int i = 0; i < bindArray.length(); i++) {
                        JSONObject arrayObj = new JSONObject(bindArray.get(i).toString());
                        // bindType arrives as a string and bindInfo as a nested JSON string, so
                        // each is parsed separately. Entries whose type matches none of the cases
                        // are skipped, and a repeated type overwrites the earlier entry's slot.
                        int bindType = Integer.parseInt(arrayObj.optString("bindType"));
                        PZUserInfo.PZUserSocialData socialData;
                        JSONObject bindInfoObject;
                        switch (bindType) {
                            case PZType.TYPE_FACEBOOK:
                                socialData = new PZUserInfo.PZUserSocialData();
                                bindInfoObject = new JSONObject(arrayObj.optString("bindInfo"));
                                socialData.setType(PZType.TYPE_FACEBOOK);
                                socialData.setId(bindInfoObject.optString("id"));
                                socialData.setName(bindInfoObject.optString("name"));
                                socialData.setEmail(bindInfoObject.optString("email"));
                                socialData.setAvatar(bindInfoObject.optString("avatar"));
                                // The token is copied only when the caller's object is of the
                                // matching helper type. A user loaded by session-key or guest
                                // login has no tokens in its bind data.
                                if (socialUserInfo instanceof PZFacebookHelper.FBUserInfo) {
                                    socialData.setToken(((PZFacebookHelper.FBUserInfo) socialUserInfo).getToken());
                                }
                                temp.setFacebookSocialData(socialData);
                                break;
                            case PZType.TYPE_TWITTER:
                                socialData = new PZUserInfo.PZUserSocialData();
                                bindInfoObject = new JSONObject(arrayObj.optString("bindInfo"));
                                socialData.setType(PZType.TYPE_TWITTER);
                                socialData.setId(bindInfoObject.optString("id"));
                                socialData.setName(bindInfoObject.optString("name"));
                                socialData.setEmail(bindInfoObject.optString("email"));
                                socialData.setAvatar(bindInfoObject.optString("avatar"));
                                if (socialUserInfo instanceof PZTwitterHelper.TwitterSocialUser) {
                                    socialData.setToken(((PZTwitterHelper.TwitterSocialUser) socialUserInfo).accessToken);
                                }
                                temp.setTwitterSocialData(socialData);
                                break;
                            case 13:
                                socialData = new PZUserInfo.PZUserSocialData();
                                bindInfoObject = new JSONObject(arrayObj.optString("bindInfo"));
                                socialData.setType(13);
                                socialData.setId(bindInfoObject.optString("id"));
                                socialData.setName(bindInfoObject.optString("name"));
                                socialData.setEmail(bindInfoObject.optString("email"));
                                socialData.setAvatar(bindInfoObject.optString("avatar"));
                                if (socialUserInfo instanceof PZGoogleHelper.GoogleSocialUser) {
                                    socialData.setToken(((PZGoogleHelper.GoogleSocialUser) socialUserInfo).accessToken);
                                }
                                temp.setGoogleSocialData(socialData);
                                break;
                            // The 102 entry fills the email slot and always gets an empty token.
                            case 102:
                                socialData = new PZUserInfo.PZUserSocialData();
                                bindInfoObject = new JSONObject(arrayObj.optString("bindInfo"));
                                socialData.setType(102);
                                socialData.setId(bindInfoObject.optString("id"));
                                socialData.setName(bindInfoObject.optString("name"));
                                socialData.setEmail(bindInfoObject.optString("email"));
                                socialData.setAvatar(bindInfoObject.optString("avatar"));
                                socialData.setToken("");
                                temp.setEmailSocialData(socialData);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Reached when bindInfos is missing or empty, for any provider, despite the
                    // wording of the message.
                    Logger.i("Current user not bound facebook !");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These steps run after the try block, so they happen even if parsing failed.
        // saveLocalUserInfo writes only when login_type was set by the calling flow.
        saveLocalUserInfo(context, temp);
        PZFirebaseHelper.getInstance(context).setUserId(temp.getUserId());
        isLogin = true;
        isOfflineLogin = false;
        return temp;
    }

    /**
     * Reads only fpid and clientUuid. A parse failure returns an empty PZUserInfo, not null.
     */
    private PZUserInfo parseBindResponse(String data) {
        PZUserInfo temp = new PZUserInfo();
        try {
            JSONObject dataObj = new JSONObject(data);
            temp.setUserId(dataObj.optString("fpid"));
            temp.setClientId(dataObj.optString("clientUuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * The stored "type" picks the key of the saved JSON. For example, type 102 means the user is
     * read from the string stored under "102", and with no type saved the TYPE_GUEST key is used.
     * It returns null when nothing is stored or Gson cannot parse the string.
     */
    public static PZUserInfo readLocalUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.dravorio.sdk.account", Context.MODE_PRIVATE);
        int type = sp.getInt("type", PZType.TYPE_GUEST);
        String localUserInfo = sp.getString(String.valueOf(type), null);
        if (!TextUtils.isEmpty(localUserInfo)) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(localUserInfo, PZUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Writes the current login_type to "type" and the user's Gson JSON under that type's key, then
     * resets login_type to -1 so the next save needs a fresh payload. Keeping a separate key per
     * type lets a guest record and a social record sit side by side, and readLocalUserInfo returns
     * whichever type was saved last. Failures are printed and ignored.
     */
    private void saveLocalUserInfo(Context context, PZUserInfo userInfo) {
        try {
            SharedPreferences sp = context.getSharedPreferences("com.dravorio.sdk.account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (login_type != -1) {
                editor.putInt("type", login_type);
                Gson gson = new Gson();
                String accountInfoJson = gson.toJson(userInfo);
                editor.putString(String.valueOf(login_type), accountInfoJson);
                editor.apply();
                login_type = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body shared by the social flows. With a header map, its entries supply the
     * identity fields; with null, the current user's clientId and sessionKey are used, so a user
     * must already be logged in. socialType is sent both as the string payload and as the integer
     * bindType. A socialType outside the three cases sends an empty bindInfo and no accessToken.
     */
    private JSONObject buildSocialDataForRequest(int socialType, Object socialUserInfo, Map<String, String> header) {
        JSONObject requestJson = PZAppData.getInstance().toJSON();
        try {
            if (header != null) {
                for (Map.Entry<String, String> item : header.entrySet()) {
                    requestJson.put(item.getKey(), item.getValue());
                }
            } else {
                requestJson.put("clientUuid", currentUserInfo.getClientId());
                requestJson.put("sessionKey", currentUserInfo.getSessionKey());
            }
            requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
            requestJson.put("payload", String.valueOf(socialType));
            requestJson.put("bindType", socialType);

            JSONObject socialDataJson = new JSONObject();
            switch (socialType) {
                case PZType.TYPE_FACEBOOK:
                    PZFacebookHelper.FBUserInfo fbUserInfo = (PZFacebookHelper.FBUserInfo) socialUserInfo;
                    requestJson.put("accessToken", fbUserInfo.getToken());
                    socialDataJson.put("id", fbUserInfo.getId());
                    socialDataJson.put("name", fbUserInfo.getName());
                    socialDataJson.put("email", fbUserInfo.getEmail());
                    socialDataJson.put("avatar", fbUserInfo.getAvatar());
                    break;
                case PZType.TYPE_TWITTER:
                    PZTwitterHelper.TwitterSocialUser twitterSocialUser = (PZTwitterHelper.TwitterSocialUser) socialUserInfo;
                    requestJson.put("accessToken", twitterSocialUser.accessToken);
                    requestJson.put("tokenSecret", twitterSocialUser.tokenSecret);
                    socialDataJson.put("id", twitterSocialUser.userId);
                    // For Twitter and 13, an empty username falls back to fullName, and an empty
                    // profilePictureUrl falls back to avatar. buildDataForSocialData applies
                    // neither fallback.
                    socialDataJson.put("name", TextUtils.isEmpty(twitterSocialUser.username) ? twitterSocialUser.fullName : twitterSocialUser.username);
                    socialDataJson.put("email", twitterSocialUser.email);
                    socialDataJson.put("avatar", TextUtils.isEmpty(twitterSocialUser.profilePictureUrl) ? twitterSocialUser.avatar : twitterSocialUser.profilePictureUrl);
                    break;
                case 13:
                    PZGoogleHelper.GoogleSocialUser googleSocialUser = (PZGoogleHelper.GoogleSocialUser) socialUserInfo;
                    requestJson.put("accessToken", googleSocialUser.accessToken);
                    requestJson.put("tokenSecret", googleSocialUser.tokenSecret);
                    socialDataJson.put("id", googleSocialUser.userId);
                    socialDataJson.put("name", TextUtils.isEmpty(googleSocialUser.username) ? googleSocialUser.fullName : googleSocialUser.username);
                    socialDataJson.put("email", googleSocialUser.email);
                    socialDataJson.put("avatar", TextUtils.isEmpty(googleSocialUser.profilePictureUrl) ? googleSocialUser.avatar : googleSocialUser.profilePictureUrl);
                    break;
                default:
                    break;
            }
            requestJson.put("bindInfo", socialDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * Builds the local social data for failure callbacks and 20018 results directly from the
     * caller's object, with the token included. A socialType that matches none of the cases
     * returns an empty object whose type is never set.
     */
    private PZUserInfo.PZUserSocialData buildDataForSocialData(Object socialUserInfo, int socialType) {
        PZUserInfo.PZUserSocialData socialData = new PZUserInfo.PZUserSocialData();
        switch (socialType) {
            case PZType.TYPE_FACEBOOK:
                PZFacebookHelper.FBUserInfo fbUserInfo = (PZFacebookHelper.FBUserInfo) socialUserInfo;
                socialData.setId(fbUserInfo.getId());
                socialData.setName(fbUserInfo.getName());
                socialData.setEmail(fbUserInfo.getEmail());
                socialData.setAvatar(fbUserInfo.getAvatar());
                socialData.setToken(fbUserInfo.getToken());
                socialData.setType(PZType.TYPE_FACEBOOK);
                break;
            case PZType.TYPE_TWITTER:
                PZTwitterHelper.TwitterSocialUser twitterSocialUser = (PZTwitterHelper.TwitterSocialUser) socialUserInfo;
                socialData.setId(twitterSocialUser.userId);
                socialData.setName(twitterSocialUser.username);
                socialData.setEmail(twitterSocialUser.email);
                socialData.setAvatar(twitterSocialUser.profilePictureUrl);
                socialData.setToken(twitterSocialUser.accessToken);
                socialData.setType(socialType);
                break;
            case 13:
                PZGoogleHelper.GoogleSocialUser googleSocialUser = (PZGoogleHelper.GoogleSocialUser) socialUserInfo;
                socialData.setId(googleSocialUser.userId);
                socialData.setName(googleSocialUser.username);
                socialData.setEmail(googleSocialUser.email);
                socialData.setAvatar(googleSocialUser.profilePictureUrl);
                socialData.setToken(googleSocialUser.accessToken);
                socialData.setType(socialType);
                break;
        }
        return socialData;
    }

    /**
     * Asks for the paid orders of the given productType for the current session. With no network,
     * or an empty response, it reports 10000 and a null list at once; there is no offline mode
     * here. On success the listener gets whatever parseHistoryOrdersResponse returns, which can be
     * null.
     */
    void doQueryHistoryOrders(final Activity activity, final int orderType, final OnHistoryOrdersListener listener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            if (listener != null) {
                listener.onHistoryOrders(10000, "Query history orders request, http connect error !", null);
            }
            return;
        }

        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("gameId", mAccountConfig.getGameId());
                    requestJson.put("deviceId", PZDevice.getDeviceInstallId(activity));
                    requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestJson.put("sessionKey", currentUserInfo.getSessionKey());
                    requestJson.put("productType", orderType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.i("PZAccount query history orders requestJsonString=" + requestJson.toString());

                String response = OkHttpUtils.syncPostRequest(Constants.historyPaidUrl, requestJson);
                Logger.i("PZAccount query history orders response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            // request query history orders api success.
                            String data = responseJson.optString("data");
                            List<PZOrder> orders = parseHistoryOrdersResponse(data);
                            if (listener != null) {
                                listener.onHistoryOrders(0, "Query history orders successful !", orders);
                            }

                        } else {
                            // request failed.
                            if (listener != null) {
                                listener.onHistoryOrders(code, responseJson.optString("msg"), null);
                            }
                        }
                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            listener.onHistoryOrders(20011, "parse data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    if (listener != null) {
                        listener.onHistoryOrders(10000, "Query history orders request, http connect error !", null);
                    }
                }
            }
        });
    }

    /**
     * Returns null when "data" has no payInfos array or is not valid JSON, and an empty list when
     * the array is empty. Entries that are not objects are skipped. Because the list exists before
     * the loop, an exception part-way through returns the orders added so far: with three entries
     * where the second has a non-numeric amount, Float.parseFloat throws and only the first order
     * is returned.
     */
    private List<PZOrder> parseHistoryOrdersResponse(String data) {
        List<PZOrder> orderList = null;
        try {
            JSONObject dataObj = new JSONObject(data);
            if (dataObj.has("payInfos")) {
                JSONArray payInfos = dataObj.optJSONArray("payInfos");
                if (payInfos != null) {
                    int length = payInfos.length();
                    orderList = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject orderJson = payInfos.optJSONObject(i);
                        if (orderJson != null) {
                            PZOrder order = new PZOrder();
                            order.setOrderId(orderJson.optString("order_id"));
                            order.setProductId(orderJson.optString("product_id"));
                            order.setTransactionId(orderJson.optString("transaction_id"));
                            order.setPayload(orderJson.optString("payload"));
                            order.setAmount(Float.parseFloat(orderJson.optString("amount")));
                            order.setCurrency(orderJson.optString("currency"));

                            orderList.add(order);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderList;
    }


    /**
     * Registers an email account and logs into it. The password is sent as its MD5 hash along with
     * the verification code, and the email fills bindKey, id and email. The payload 102 makes a
     * successful result save under key "102". An empty response reports -1 and does not try
     * offline login.
     */
    void doEmailRegister(final Activity activity, final String userName, final String password, final String code, final AccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("bindType", 102);
                    requestJson.put("bindKey", userName);
                    requestJson.put("password", PZUtils.md5(password));
                    requestJson.put("code", code);
                    requestJson.put("gameId", mAccountConfig.getGameId());
                    requestJson.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    requestJson.put("payload", String.valueOf(102));
                    JSONObject params = new JSONObject();
                    params.put("email", userName);
                    params.put("id", userName);
                    params.put("name", "");
                    params.put("avatar", "");
                    requestJson.put("bindInfo", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // the request body holds the password hash, so it is not logged.
                Logger.i("PZAccount emailLogin request.");

                String response = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_REGISTER_URL, requestJson);
                Logger.i("PZAccount emailLogin response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int result_code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (result_code == 0) {
                            // request account login api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, null);
                            if (listener != null) {
                                listener.onLoginFinish(0, "Email Login successful !", currentUserInfo);
                            }
                            // analytics
                            Analyze.traceLogin(activity);
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser(activity);
                            }
                        } else {
                            if (listener != null) {
                                listener.onLoginFinish(result_code, PZMessage.getErrorMsg(activity, result_code), null);
                            }
                        }
                        ret_code = String.valueOf(result_code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            listener.onLoginFinish(20011, "parse data exception !", null);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else {
                    if (listener != null) {
                        listener.onLoginFinish(-1, "null response!", null);
                    }
                }
            }
        });
    }

    /**
     * Email login, which also serves as an account switch when isSwitch is true. The flag chooses
     * between onSwitchAccountFinish and onLoginFinish for every result. An empty response reports
     * 10000 for a switch but falls back to handleOfflineLogin for a plain login.
     */
    void doEmailLogin(final Activity activity, final String userName, final String password, final boolean isSwitch, final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject requestJson = PZAppData.getInstance().toJSON();
                try {
                    requestJson.put("clientUuid", PZUtils.getDeviceUUID(activity));
                    requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
                    requestJson.put("payload", String.valueOf(102));
                    requestJson.put("bindType", 102);
                    requestJson.put("bindKey", userName);
                    requestJson.put("password", PZUtils.md5(password));
                    requestJson.put("gameId", mAccountConfig.getGameId());
                    JSONObject params = new JSONObject();
                    params.put("email", userName);
                    params.put("id", userName);
                    params.put("name", "");
                    params.put("avatar", "");
                    requestJson.put("bindInfo", params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // the request body holds the password hash, so it is not logged.
                Logger.i("PZAccount emailLogin request.");

                String response = OkHttpUtils.syncPostRequest(Constants.ACCOUNT_LOGIN_URL, requestJson);
                Logger.i("PZAccount emailLogin response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        final int code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (code == 0) {
                            // request account login api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, null);
                            if (listener != null) {
                                if (isSwitch) {
                                    listener.onSwitchAccountFinish(0, "Switch account successful !", currentUserInfo);
                                } else {
                                    listener.onLoginFinish(0, "Email login successful !", currentUserInfo);
                                }
                            }
                            // analytics
                            Analyze.traceLogin(activity);
                            if (currentUserInfo.isNew()) {
                                Analyze.traceNewUser(activity);
                            }
                        } else {
                            if (listener != null) {
                                if (isSwitch) {
                                    listener.onSwitchAccountFinish(code, PZMessage.getErrorMsg(activity, code), null);
                                } else {
                                    listener.onLoginFinish(code, PZMessage.getErrorMsg(activity, code), null);
                                }
                            }
                        }
                        ret_code = String.valueOf(code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            if (isSwitch) {
                                listener.onSwitchAccountFinish(20011, "Parse data exception !", null);
                            } else {
                                listener.onLoginFinish(20011, "parse data exception !", null);
                            }
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else if (isSwitch) {
                    if (listener != null) {
                        listener.onSwitchAccountFinish(10000, "Switch account request, http connect error !", null);
                    }
                } else {
                    handleOfflineLogin(activity, listener);
                }
            }
        });
    }

    /**
     * Binds an email to the account passed as user, which must be a PZUserInfo because it is cast
     * here and in buildEmailForRequest. Every non-zero code is reported with a user parsed from
     * the response's fpid and clientUuid. Parse errors and empty responses return the caller's own
     * user object.
     */
    void bindEmailExecute(final Activity activity, final Object user, final String userName, final String password, final String code, final GlobalAccountListener listener) {
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                JSONObject requestJson = buildEmailForRequest(user, null, userName, password, code);
                // the request body holds the password hash, so it is not logged.
                Logger.i("PZAccount bindAccount request.");

                String response = OkHttpUtils.syncPostRequest(Constants.accountBindUrl, requestJson);
                Logger.i("PZAccount bindAccount response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int result_code = responseJson.optInt("code");
                        String payload = requestJson.optString("payload");
                        if (!TextUtils.isEmpty(payload)) {
                            login_type = Integer.parseInt(payload);
                        }
                        if (result_code == 0) {
                            // request account email bind api success.
                            String data = responseJson.optString("data");
                            currentUserInfo = parseResponse(activity, data, user);
                            if (listener != null) {
                                listener.onBindFinish(0, "Bind account successful !", currentUserInfo);
                            }
                        } else {
                            PZUserInfo temp = parseBindResponse(responseJson.optString("data"));
                            if (listener != null) {
                                listener.onBindFinish(result_code, PZMessage.getErrorMsg(activity, result_code), temp);
                            }
                        }
                        ret_code = String.valueOf(result_code);
                        msg = responseJson.optString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "JSONException: Cause=" + e.getCause() + ", Message=" + e.getMessage();
                        if (listener != null) {
                            listener.onBindFinish(20011, "Parse data exception !", (PZUserInfo) user);
                        }
                    }
                    PZRUMHelper.getInstance().traceAPIRequestCostTime(OkHttpUtils.url, OkHttpUtils.http_status, ret_code, msg, OkHttpUtils.cost);
                    OkHttpUtils.http_status = null;
                    OkHttpUtils.cost = null;
                    ret_code = null;
                    msg = null;
                } else if (listener != null) {
                    listener.onBindFinish(-1, "Bind failed. ", (PZUserInfo) user);
                }
            }
        });
    }

    /**
     * Email counterpart of buildSocialDataForRequest. The only shown caller passes a null header,
     * so clientUuid and sessionKey come from currentUserInfo, while the given user's sessionKey is
     * sent as accessToken. The request includes the hashed password, the code and the
     * SMSType.BIND_EMAIL message type.
     */
    private JSONObject buildEmailForRequest(Object user, Map<String, String> header, String userName, String password, String code) {
        JSONObject requestJson = PZAppData.getInstance().toJSON();
        try {
            if (header != null) {
                for (Map.Entry<String, String> item : header.entrySet()) {
                    requestJson.put(item.getKey(), item.getValue());
                }
            } else {
                requestJson.put("clientUuid", currentUserInfo.getClientId());
                requestJson.put("sessionKey", currentUserInfo.getSessionKey());
            }
            requestJson.put("deviceUuid", PZDevice.getUniquePseudoID());
            requestJson.put("payload", String.valueOf(102));
            requestJson.put("bindType", 102);
            requestJson.put("msgType", SMSType.BIND_EMAIL.getType());
            requestJson.put("code", code);
            requestJson.put("password", PZUtils.md5(password));
            requestJson.put("accessToken", ((PZUserInfo) user).getSessionKey());

            JSONObject socialDataJson = new JSONObject();
            socialDataJson.put("id", userName);
            socialDataJson.put("name", "");
            socialDataJson.put("email", userName);
            socialDataJson.put("avatar", "");
            requestJson.put("bindInfo", socialDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * Static listener that retries a login after connectivity returns. It acts only if the last
     * login finished offline and the remembered activity is still alive, and it then calls
     * AccountProcess.handleLogin with TYPE_AUTO and the saved listener. The isOfflineLogin check
     * comes first, so offlineActivity, which is set in the same step as that flag, is never
     * dereferenced while still null.
     */
    static PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener mOnNetStateChangeListener =
            new PZNetUtils.NetWorkChangeReceiver.OnNetStateChangeListener() {
                @Override
                public void onNetDisconnected() {
                    Logger.i("Network disconnected !");
                }

                @Override
                public void onNetConnected(NetworkInfo networkInfo) {
                    Logger.i("Network connected !");
                    if (isOfflineLogin && offlineActivity.get() != null) {
                        AccountProcess.getInstance().handleLogin(offlineActivity.get(), PZType.TYPE_AUTO, offlineAccountListener);
                    }
                }
            };

}
