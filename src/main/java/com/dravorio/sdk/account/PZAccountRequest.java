/*
 * Runs an SDK's account lifecycle against a remote server: getting a client id, logging in,
 * resetting, switching accounts, social login, and binding, unbinding or updating a social
 * account. Each network operation builds a JSON body, usually PZAppData fields plus gameId and
 * deviceId. It posts the body with a blocking call on ThreadPoolManager.EXECUTOR and reports a
 * numeric code and message through PZAccountListener or a PZLoginListener. Every success goes
 * through parseResponse, which replaces currentUserInfo, stores the returned client id, saves the
 * user to SharedPreferences and sets isLogin. If offline mode is on, login and reset fall back to
 * local data when the server gives no reply. config starts null and is used without a check, so it
 * must be assigned before any request method runs.
 */
package com.dravorio.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dravorio.sdk.PZConfig;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.ObjectSerializer;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZAppData;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PZAccountRequest {

    /**
     * SharedPreferences file that holds both the saved user and the first-online-login flag; it is
     * package-private, so other classes in this package can open the same file.
     */
    static final String PZ_ACCOUNT_PREFS = "com.dravorio.sdk.account";
    /**
     * Boolean key that doLogin sets to false once the first online remote check has run.
     */
    static final String PZ_ACCOUNT_FIRST_ONLINE_LOGIN = "pz_first_online_login";
    /**
     * Key for the current user, stored as the string ObjectSerializer produces; saveLocalUserInfo
     * writes it and readLocalUserInfo reads it.
     */
    private static final String PZ_ACCOUNT_USER = "pz_current_user";

    /**
     * Source-retention marker for the operate parameter of handleRelateFBOperateFailed; it has no
     * elements and no runtime effect, so any int still compiles there.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZOperate {
    }

    /**
     * Switch account
     */
    private static final int SWITCH_ACCOUNT = 1;
    /**
     * Social login
     */
    private static final int SOCIAL_LOGIN = 2;
    /**
     * Bind account
     */
    private static final int BIND = 3;
    /**
     * Unbind account
     */
    private static final int UNBIND = 4;
    /**
     * Update bind social
     */
    private static final int UPDATE_BIND = 5;

    /**
     * Supplies the gameId and the offline switch; null from the constructor until assigned
     * elsewhere.
     */
    PZConfig config;
    /**
     * Receives init, check, reset, switch, social-login, bind, unbind and update-bind results;
     * every call site null-checks it, so with no listener those results are dropped.
     */
    PZAccountListener mAccountListener;
    /**
     * Checked only by doLogin; while it is false, doLogin answers 10003 and sends no request.
     */
    boolean initialized;
    /**
     * When true and offline mode is on, the next online doLogin first runs a remote account check
     * and then clears this field and the stored flag.
     */
    boolean isFirstOnlineLogin;
    /**
     * Latest user from parseResponse, offline login or offline reset, written on worker threads;
     * buildFBDataForRequest reads its client id and session key when no extra map is given.
     */
    PZUserInfo currentUserInfo;
    /**
     * Set to true by each parseResponse call; nothing in this class sets it back to false.
     */
    boolean isLogin;
    /**
     * Copy of the last parsed response's isNew flag; the login, reset and social-login paths read
     * it right after parseResponse to decide whether to trace a new user.
     */
    private boolean isNew;

    /**
     * Starts uninitialized with no config, listener or user; isNew keeps its default of false.
     */
    public PZAccountRequest() {
        config = null;
        mAccountListener = null;
        initialized = false;
        isFirstOnlineLogin = false;
        currentUserInfo = null;
        isLogin = false;
    }

    /**
     * Asks the server for a client id for this gameId and deviceId, stores it as the device UUID
     * and reports through onAccountInitFinish. The network check runs on the calling thread and
     * the request on EXECUTOR, so the listener can be called on either thread. Every failure uses
     * code 10000. A code 0 reply with an empty clientUuid still reports success and leaves the
     * stored id unchanged.
     */
    protected void acquireClientId() {
        if (!PZNetUtils.isNetworkAvailable(PZPlatform.getInstance().getActivity())) {
            Logger.i("Network not available.");
            if (mAccountListener != null) {
                mAccountListener.onAccountInitFinish(10000, "PZAccount init failed ! Network not available.");
            }
            return;
        }
        // Sent to the pool because syncPostRequest blocks until the server answers.
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject request = PZAppData.getInstance().toJSON();
                try {
                    request.put("gameId", config.getGameId());
                    request.put("deviceId", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("PZAccount acquire requestJsonString=" + request.toString());
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountAcquireUrl, request);
                Logger.d("PZAccount acquire response=" + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // optInt gives 0 when code is missing, so a reply with no code field
                        // counts as success.
                        if (responseJson.optInt("code") == 0) {
                            // data holds nested JSON and is parsed again here; a missing data
                            // field yields an empty string, which throws JSONException and leads
                            // to the parse-failure report.
                            JSONObject dataJson = new JSONObject(responseJson.optString("data"));
                            String clientId = dataJson.optString("clientUuid");
                            if (!TextUtils.isEmpty(clientId)) {
                                PZUtils.setDeviceUuid(PZPlatform.getInstance().getActivity(), clientId);
                            }
                            if (mAccountListener != null) {
                                mAccountListener.onAccountInitFinish(0, "PZAccount init successful !");
                            }
                        } else {
                            if (mAccountListener != null) {
                                mAccountListener.onAccountInitFinish(10000, responseJson.optString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mAccountListener != null) {
                            mAccountListener.onAccountInitFinish(10000, "PZAccount init failed ! Parse data exception.");
                        }
                    }
                } else {
                    Logger.w("Acquire clientId failed !");
                    if (mAccountListener != null) {
                        mAccountListener.onAccountInitFinish(10000, "PZAccount init failed ! Request Server Exception.");
                    }
                }
            }
        });
    }

    /**
     * Logs in with this gameId, deviceId and stored device UUID, reporting once through
     * loginListener. The checks run in this order: not initialized gives 10003; no network goes
     * straight to handleOfflineLogin; an empty server reply also goes to handleOfflineLogin; a
     * non-zero code is passed on with the server message; bad JSON gives 20011. On code 0,
     * currentUserInfo is replaced, and the login trace, plus a new-user trace when isNew, runs
     * after the listener.
     */
    public void doLogin(final PZLoginListener loginListener) {
        if (!initialized) {
            Logger.d("Please call init before login.");
            if (loginListener != null) {
                loginListener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
            return;
        }

        if (!PZNetUtils.isNetworkAvailable(PZPlatform.getInstance().getActivity())) {
            Logger.i("Network not available.");
            handleOfflineLogin(loginListener);
            return;
        }

        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject request = PZAppData.getInstance().toJSON();
                try {
                    request.put("gameId", config.getGameId());
                    request.put("deviceId", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));

                    //check account info on remote by gameId&deviceId
                    if (isFirstOnlineLogin && config.isOfflineEnable()) {
                        Logger.d("This is first online login, Check remote account data");
                        isFirstOnlineLogin = false;
                        String checkResponse = OkHttpUtils.syncPostRequest(UrlConfig.accountAcquireUrl, request);
                        handleFirstOnlineLoginCheck(checkResponse);
                        PZPlatform.getInstance().getActivity().getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE)
                                .edit().putBoolean(PZ_ACCOUNT_FIRST_ONLINE_LOGIN, false).apply();
                    }

                    // Read after the check because handleFirstOnlineLoginCheck may have just
                    // stored the server's id when none existed locally.
                    request.put("clientUuid", PZUtils.getDeviceUUID(PZPlatform.getInstance().getActivity()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("PZAccount login requestJsonString=" + request.toString());
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountLoginUrl, request);
                Logger.d("PZAccount login response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            // parseResponse also sets isNew, which the trace below reads, so it
                            // must run first.
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            if (loginListener != null) {
                                loginListener.onLoginFinish(0, "Login successful !", currentUserInfo);
                            }

                            Analyze.traceLogin();
                            if (isNew) {
                                Analyze.traceNewUser();
                            }
                        } else {
                            if (loginListener != null) {
                                loginListener.onLoginFinish(code, responseJson.optString("msg"), null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (loginListener != null) {
                            loginListener.onLoginFinish(20011, "parse data exception !", null);
                        }
                    }
                } else {
                    // An empty reply is handled like having no network, so offline mode can still
                    // log the user in.
                    handleOfflineLogin(loginListener);
                }
            }
        });
    }

    /**
     * Compares the server's client id for this device with the one stored locally. With no local
     * id, the server id is adopted without any callback. With a different local id, the server
     * account (clientUuid and fpid) goes to onCheckAccountFinish and nothing is stored. Equal ids,
     * a non-zero code, an empty reply or bad JSON only log.
     */
    private void handleFirstOnlineLoginCheck(String response) {
        Logger.d("handleFirstOnlineLoginCheck data=" + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject responseJson = new JSONObject(response);
                if (responseJson.optInt("code") == 0) {
                    JSONObject dataJson = new JSONObject(responseJson.optString("data"));
                    String clientIdNew = dataJson.optString("clientUuid");
                    String fpid = dataJson.optString("fpid");
                    if (TextUtils.isEmpty(PZUtils.loadDeviceUUIDCompat(PZPlatform.getInstance().getActivity()))) {
                        // no old data, use new data account.
                        PZUtils.setDeviceUuid(PZPlatform.getInstance().getActivity(), clientIdNew);
                    } else {
                        // if the local data differs from the remote one, report the remote account.
                        if (mAccountListener != null && !(PZUtils.loadDeviceUUIDCompat(PZPlatform.getInstance().getActivity()).equals(clientIdNew))) {
                            // Only the client id and user id are set; the session key and other
                            // fields keep their defaults.
                            PZUserInfo userInfo = new PZUserInfo();
                            userInfo.setClientId(clientIdNew);
                            userInfo.setUserId(fpid);
                            mAccountListener.onCheckAccountFinish(0, "Check account data successful !", userInfo);
                        }
                    }
                } else {
                    Logger.d("Check account data failed.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("Not find old account data.");
        }
    }

    /**
     * Requests a new account under a freshly generated client UUID and reports through
     * onResetFinish. Code 0 replaces currentUserInfo and traces a login, plus a new user when
     * isNew; a non-zero code is passed on with the server message; bad JSON gives 20011. There is
     * no up-front network check, so only an empty reply leads to handleOfflineReset.
     */
    protected void resetAccountExecute() {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject request = PZAppData.getInstance().toJSON();
                try {
                    request.put("gameId", config.getGameId());
                    request.put("deviceId", PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity()));
                    // This UUID is only sent; the stored device UUID changes when parseResponse
                    // saves the clientUuid the server returns.
                    String clientIdNew = PZUtils.getNewDeviceUUID();
                    request.put("clientUuid", clientIdNew);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.d("PZAccount resetAccount requestJsonString=" + request.toString());
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountNewAccountUrl, request);
                Logger.d("PZAccount resetAccount response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onResetFinish(0, "Reset account successful !", currentUserInfo);
                            }

                            Analyze.traceLogin();
                            if (isNew) {
                                Analyze.traceNewUser();
                            }
                        } else {
                            if (mAccountListener != null) {
                                mAccountListener.onResetFinish(code, responseJson.optString("msg"), null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mAccountListener != null) {
                            mAccountListener.onResetFinish(20011, "Parse data exception !", null);
                        }
                    }
                } else {
                    handleOfflineReset();
                }
            }
        });
    }

    /**
     * Posts a body the caller has built, for example with buildFBDataForRequest, to switch
     * accounts. Code 0 replaces currentUserInfo and traces a login, with no new-user trace. Every
     * failure (a server code, 20011 for bad JSON, 10000 for an empty reply) logs out of
     * PZFacebookHelper and returns the passed socialData through onSwitchAccountFinish.
     */
    protected void switchAccountExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("PZAccount switchAccount request sent");
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountSwitchAccountUrl, json);
                Logger.d("PZAccount switchAccount response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onSwitchAccountFinish(0, "Switch account successful !", currentUserInfo);
                            }

                            Analyze.traceLogin();
                        } else {
                            handleRelateFBOperateFailed(SWITCH_ACCOUNT, code, responseJson.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(SWITCH_ACCOUNT, 20011, "Parse data exception !", socialData, true);
                    }
                } else {
                    handleRelateFBOperateFailed(SWITCH_ACCOUNT, 10000, "Switch account request, http connect error !", socialData, true);
                }
            }
        });
    }

    /**
     * Same flow as switchAccountExecute on the social-login endpoint, reporting through
     * onSocialLoginFinish; a success also traces a new user when the parsed response marks the
     * account as new.
     */
    protected void socialLoginExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("PZAccount socialLogin request sent");
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountSocialLoginUrl, json);
                Logger.d("PZAccount socialLogin response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onSocialLoginFinish(0, "Social login successful !", currentUserInfo);
                            }

                            Analyze.traceLogin();
                            if (isNew) {
                                Analyze.traceNewUser();
                            }
                        } else {
                            handleRelateFBOperateFailed(SOCIAL_LOGIN, code, responseJson.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(SOCIAL_LOGIN, 20011, "Parse data exception !", socialData, true);
                    }
                } else {
                    handleRelateFBOperateFailed(SOCIAL_LOGIN, 10000, "Social login request, http connect error !", socialData, true);
                }
            }
        });
    }


    /**
     * Binds the social account in json to the current user. Code 20018 is handled apart from other
     * failures: it parses only fpid and clientUuid of the account already holding the binding,
     * does not log out and leaves currentUserInfo alone. Every other failure logs out and reports
     * through handleRelateFBOperateFailed.
     */
    protected void bindAccountExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("PZAccount bindAccount request sent");
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountBindUrl, json);
                Logger.d("PZAccount bindAccount response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onBindFinish(0, "Bind account successful !", currentUserInfo);
                            }
                        } else if (code == 20018) {
                            // bind exist
                            PZUserInfo userInfo = parseBindResponse(responseJson.optString("data"));
                            // The listener gets both the existing account and the social profile
                            // the caller tried to bind.
                            userInfo.setFacebookSocialData(socialData);
                            if (mAccountListener != null) {
                                mAccountListener.onBindFinish(code, "Bind account failed !", userInfo);
                            }
                        } else {
                            handleRelateFBOperateFailed(BIND, code, responseJson.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(BIND, 20011, "Parse data exception !", socialData, true);
                    }
                } else {
                    handleRelateFBOperateFailed(BIND, 10000, "Bind account request, http connect error !", socialData, true);
                }
            }
        });
    }

    /**
     * Unbinds the social account and logs out of PZFacebookHelper before onUnbindFinish on
     * success. Failures pass needLogout as false, so only server code 20019 logs out; other codes,
     * bad JSON and empty replies keep the social session.
     */
    protected void unbindAccountExecute(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("PZAccount unbindAccount request sent");
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountUnbindUrl, json);
                Logger.d("PZAccount unbindAccount response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            PZFacebookHelper.getInstance().logout();
                            if (mAccountListener != null) {
                                mAccountListener.onUnbindFinish(0, "Unbind account successful !", currentUserInfo);
                            }
                        } else {
                            if (code == 20019) {
                                PZFacebookHelper.getInstance().logout();
                            }

                            handleRelateFBOperateFailed(UNBIND, code, responseJson.optString("msg"), socialData, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(UNBIND, 20011, "Parse data exception !", socialData, false);
                    }
                } else {
                    handleRelateFBOperateFailed(UNBIND, 10000, "Unbind account request, http connect error !", socialData, false);
                }
            }
        });
    }

    /**
     * Same pattern as switchAccountExecute on the update-bind endpoint: code 0 replaces
     * currentUserInfo and calls onUpdateBindFinish with no tracing, and every failure logs out and
     * reports the passed socialData.
     */
    protected void executeUpdateBind(final JSONObject json, final PZUserInfo.PZUserSocialData socialData) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Logger.d("PZAccount updateBind request sent");
                String response = OkHttpUtils.syncPostRequest(UrlConfig.accountUpdateBindUrl, json);
                Logger.d("PZAccount updateBind response received");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        int code = responseJson.optInt("code");
                        if (code == 0) {
                            currentUserInfo = parseResponse(responseJson.optString("data"));
                            if (mAccountListener != null) {
                                mAccountListener.onUpdateBindFinish(0, "Update bind successful !", currentUserInfo);
                            }
                        } else {
                            handleRelateFBOperateFailed(UPDATE_BIND, code, responseJson.optString("msg"), socialData, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleRelateFBOperateFailed(UPDATE_BIND, 20011, "Parse data exception !", socialData, true);
                    }
                } else {
                    handleRelateFBOperateFailed(UPDATE_BIND, 10000, "Update bind request, http connect error !", socialData, true);
                }
            }
        });
    }

    /**
     * handle relate with facebook operation failed. switch account, social login & bind operation.
     *
     * @param operate    which mAccountListener operate callback.
     * @param code       error_code.
     * @param msg        error_msg.
     * @param socialData facebook social.
     * @param needLogout logout from facebook
     */
    private void handleRelateFBOperateFailed(@PZOperate int operate, int code, String msg, PZUserInfo.PZUserSocialData socialData, boolean needLogout) {
        // Logout happens even when there is no listener.
        if (needLogout) {
            PZFacebookHelper.getInstance().logout();
        }
        if (mAccountListener != null) {
            // A new PZUserInfo carries only the social profile; no user id, client id or session
            // key is set on it.
            PZUserInfo userInfo = new PZUserInfo();
            userInfo.setFacebookSocialData(socialData);

            switch (operate) {
                case SWITCH_ACCOUNT:
                    mAccountListener.onSwitchAccountFinish(code, msg, userInfo);
                    break;
                case SOCIAL_LOGIN:
                    mAccountListener.onSocialLoginFinish(code, msg, userInfo);
                    break;
                case BIND:
                    mAccountListener.onBindFinish(code, msg, userInfo);
                    break;
                case UNBIND:
                    mAccountListener.onUnbindFinish(code, msg, userInfo);
                    break;
                case UPDATE_BIND:
                    mAccountListener.onUpdateBindFinish(code, msg, userInfo);
                    break;
                // An unknown operate value reports nothing, though logout may already have run.
                default:
                    break;
            }
        }
    }

    /**
     * http client request error, if support offline.
     *
     * @param loginListener callback object.
     */
    protected void handleOfflineLogin(PZLoginListener loginListener) {
        // The offline result uses code 20000 and the last saved user. If none is stored, or it
        // fails to deserialize, it uses a bare user holding only the device UUID. This path
        // neither changes isLogin nor saves anything. With offline mode off it reports 10000 and a
        // null user.
        if (config.isOfflineEnable()) {
            Logger.i("PZAccount login offlineMode.");
            currentUserInfo = readLocalUserInfo(PZPlatform.getInstance().getActivity());
            if (currentUserInfo == null) {
                currentUserInfo = new PZUserInfo();
                currentUserInfo.setClientId(PZUtils.getDeviceUUID(PZPlatform.getInstance().getActivity()));
            }

            if (loginListener != null) {
                loginListener.onLoginFinish(20000, "Offline login successful !", currentUserInfo);
            }
        } else {
            if (loginListener != null) {
                loginListener.onLoginFinish(10000, "Account login request, http connect error !", null);
            }
        }
    }

    /**
     * http client request error, if support offline.
     */
    protected void handleOfflineReset() {
        // Creates a new device UUID through refreshDeviceUUID and saves a user holding only it,
        // replacing the stored user, so a later offline login returns this reset user. Success
        // reports 20000; with offline mode off it reports 10000 and null.
        if (config.isOfflineEnable()) {
            Logger.i("PZAccount reset offlineMode.");
            currentUserInfo = new PZUserInfo();
            currentUserInfo.setClientId(PZUtils.refreshDeviceUUID(PZPlatform.getInstance().getActivity()));
            saveLocalUserInfo(PZPlatform.getInstance().getActivity(), currentUserInfo);
            if (mAccountListener != null) {
                mAccountListener.onResetFinish(20000, "Offline reset account successful !", currentUserInfo);
            }
        } else {
            if (mAccountListener != null) {
                mAccountListener.onResetFinish(10000, "Account reset request, http connect error !", null);
            }
        }
    }

    /**
     * if request account finish , check response and init AccountInfo.
     *
     * @param dataString response object.
     * @return userInfo  target data.
     */
    protected PZUserInfo parseResponse(String dataString) {
        // Missing fields fall back to optString and optLong defaults, an empty string and 0. A
        // JSONException stops parsing partway, but the partly filled user is still saved and
        // returned. For example, unreadable data text gives a user with every field empty that
        // overwrites the stored user.
        PZUserInfo userInfo = new PZUserInfo();

        try {
            JSONObject object = new JSONObject(dataString);
            userInfo.setUserId(object.optString("fpid"));
            userInfo.setSessionKey(object.optString("sessionKey"));
            userInfo.setUserIdCreateTs(object.optLong("createTimeMs"));
            userInfo.setClientId(object.optString("clientUuid"));

            // Callers read isNew right after this returns; a missing flag counts as false.
            isNew = object.optBoolean("isNew");

            // Runs on each response that parses this far, so the server's clientUuid replaces the
            // local device UUID.
            PZUtils.setDeviceUuid(PZPlatform.getInstance().getActivity(), userInfo.getClientId());

            // Bind infos are read only on API 19 and above; on older versions the user gets no
            // social data even if the server sent some.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                JSONArray bindInfos = object.optJSONArray("bindInfos");
                if (bindInfos != null && bindInfos.length() > 0) {
                    // Only entries whose bindType is 10 are kept; if several match, the last one
                    // wins because each replaces the previous social data.
                    for (int i = 0; i < bindInfos.length(); i++) {
                        // Each element is turned into text and parsed again, so an element that is
                        // a string holding a JSON object also works.
                        JSONObject oj = new JSONObject(bindInfos.get(i).toString());
                        PZUserInfo.PZUserSocialData userSocialData = null;
                        if (Integer.valueOf(oj.optString("bindType")) == 10) {
                            userSocialData = new PZUserInfo.PZUserSocialData();
                            // bindInfo is read as text and parsed again; a missing bindInfo throws
                            // JSONException, which ends the loop and the rest of the parse.
                            JSONObject bindInfo = new JSONObject(oj.optString("bindInfo"));
                            userSocialData.setId(bindInfo.optString("id"));
                            userSocialData.setName(bindInfo.optString("name"));
                            userSocialData.setEmail(bindInfo.optString("email"));
                            userSocialData.setAvatar(bindInfo.optString("avatar"));
                            userInfo.setFacebookSocialData(userSocialData);
                        }
                    }
                } else {
                    Logger.d("Current user not bound facebook !");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Placed after the try, so the user is saved and isLogin is set even when parsing failed.
        saveLocalUserInfo(PZPlatform.getInstance().getActivity(), userInfo);
        isLogin = true;
        return userInfo;
    }

    /**
     * Reads only fpid and clientUuid; unlike parseResponse it leaves isNew, the device UUID, local
     * storage and isLogin untouched.
     */
    private PZUserInfo parseBindResponse(String dataString) {
        PZUserInfo userInfo = new PZUserInfo();

        try {
            JSONObject object = new JSONObject(dataString);
            userInfo.setUserId(object.optString("fpid"));
            userInfo.setClientId(object.optString("clientUuid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Returns null when nothing is stored, the value is empty or deserialization throws; the catch
     * takes any Exception, including a failed cast.
     */
    protected PZUserInfo readLocalUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(PZ_ACCOUNT_USER, null);
        PZUserInfo userInfo = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                userInfo = (PZUserInfo) ObjectSerializer.deserialize(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userInfo;
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background; if
     * serialize throws, the error is only printed and the old value stays.
     */
    protected void saveLocalUserInfo(Context context, PZUserInfo userInfo) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PZ_ACCOUNT_PREFS, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(PZ_ACCOUNT_USER, ObjectSerializer.serialize(userInfo)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the body for the social endpoints. It starts from PZAppData fields and adds either
     * every entry of extra or, when extra is null, the current client id and session key. Then it
     * adds bindType, the access token and a nested bindInfo object. Later puts replace earlier
     * keys, so an extra entry named bindType or accessToken is overwritten. With extra null,
     * currentUserInfo must already be set.
     */
    protected JSONObject buildFBDataForRequest(final int bindType, PZFacebookHelper.FBUserInfo userInfo, Map<String, String> extra) {
        JSONObject object = PZAppData.getInstance().toJSON();

        try {
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
            } else {
                object.put("clientUuid", currentUserInfo.getClientId());
                object.put("sessionKey", currentUserInfo.getSessionKey());
            }

            object.put("bindType", bindType);
            object.put("accessToken", userInfo.getToken());
            JSONObject bindInfo = new JSONObject();
            bindInfo.put("id", userInfo.getId());
            bindInfo.put("name", userInfo.getName());
            bindInfo.put("email", userInfo.getEmail());
            bindInfo.put("avatar", userInfo.getAvatar());
            object.put("bindInfo", bindInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Copies id, name, email and avatar into the social-data shape used in listener callbacks; the
     * token is not copied.
     */
    protected PZUserInfo.PZUserSocialData buildFBDataForSocialData(PZFacebookHelper.FBUserInfo userInfo) {
        PZUserInfo.PZUserSocialData userSocialData = new PZUserInfo.PZUserSocialData();
        userSocialData.setId(userInfo.getId());
        userSocialData.setName(userInfo.getName());
        userSocialData.setEmail(userInfo.getEmail());
        userSocialData.setAvatar(userInfo.getAvatar());
        return userSocialData;
    }
}
