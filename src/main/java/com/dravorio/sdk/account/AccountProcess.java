/*
 * Routes each account operation (login, account switch, bind, bind update, unbind, order history
 * and email register, login and bind) to an AccountRequest, first fetching a provider identity
 * from the Facebook, Twitter or Google helper where the operation needs one. The class is a lazily
 * created singleton, and initialize must run before any method that forwards to mAccountRequest.
 * The social flows share one pattern: check the network (and login state for binding), check that
 * the provider library is present, get the provider user through an asynchronous callback, and on
 * success hand that user to the matching AccountRequest execute method. Provider failures go to
 * the caller's listener with fixed codes: 41001/41002 for Twitter error/cancel and 46001/46002 for
 * Google, while Facebook codes pass through unchanged. Automatic login prefers a stored session
 * key and otherwise replays the login type saved in shared preferences.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.common.PZType;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.google.PZGoogleHelper;
import com.dravorio.sdk.twitter.PZTwitterHelper;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.PZUtils;

/**
 * Process-wide singleton; initialize sets its two fields, and every forwarding method below reads
 * them.
 */
public class AccountProcess {
    /**
     * volatile makes the double-checked locking in getInstance correct, so a thread that sees a
     * non-null reference also sees a fully constructed object.
     */
    private volatile static AccountProcess _instance;

    /**
     * Stays null until initialize runs; any forwarding method called before that throws a
     * NullPointerException.
     */
    private AccountRequest mAccountRequest;
    /**
     * Copied from AccountConfig.isDebug() in initialize and only read back through isSandbox().
     */
    private boolean isSandbox;

    /**
     * The outer null check skips the lock once the instance exists; the inner check, made while
     * holding the class lock, stops two threads that both saw null from each creating an instance.
     */
    public static AccountProcess getInstance() {
        if (_instance == null) {
            synchronized (AccountProcess.class) {
                if (_instance == null) {
                    _instance = new AccountProcess();
                }
            }
        }
        return _instance;
    }

    /**
     * Synchronized and not guarded against repeats, so a second call replaces mAccountRequest with
     * one built from the new config.
     */
    synchronized void initialize(AccountConfig accountConfig) {
        isSandbox = accountConfig.isDebug();
        mAccountRequest = new AccountRequest(accountConfig);
    }

    boolean isSandbox() {
        return isSandbox;
    }

    /**
     * Dispatches on loginType. Guest goes to guestLogin, Facebook, Twitter and type 13 share one
     * social branch, TYPE_AUTO goes to session_key_login, and any other value does nothing. When
     * the Twitter or Google library check fails, only an error is logged and the listener is not
     * called.
     */
    void handleLogin(final Activity activity, int loginType, final AccountListener accountListener) {
        switch (loginType) {
            case PZType.TYPE_GUEST: {
                guestLogin(activity, accountListener);
            }
            break;
            case PZType.TYPE_FACEBOOK:
            // Type 13 is the value this class routes to PZGoogleHelper, so it is gated on
            // PZUtils.isGoogleSupported below.
            case 13:
            case PZType.TYPE_TWITTER: {
                // Only Twitter and type 13 need a library check; Facebook falls through to the
                // final else and calls socialLogin without one.
                if (loginType == PZType.TYPE_TWITTER) {
                    if (PZUtils.isTwitterSupported()) {
                        socialLogin(activity, loginType, accountListener);
                    } else {
                        Logger.e("Twitter library loss !");
                    }
                } else if (loginType == 13) {
                    if (PZUtils.isGoogleSupported()) {
                        socialLogin(activity, loginType, accountListener);
                    } else {
                        Logger.e("Google library loss !");
                    }
                } else {
                    socialLogin(activity, loginType, accountListener);
                }
            }
            break;
            // Automatic login tries the stored session first and only falls back to the saved
            // login type when that is unusable.
            case PZType.TYPE_AUTO:
                session_key_login(activity, accountListener);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the locally stored user when it has both a session key and a user id; otherwise it
     * defers to autoLogin. For example, a stored user with userId "u1" and an empty session key
     * fails the check and triggers autoLogin, and no server session-key request is made.
     */
    void session_key_login(final Activity activity, final AccountListener accountListener) {
        PZUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);
        // No stored user at all, which covers a fresh install or a cleared store, so nothing can
        // be resumed.
        if (userInfo == null) {
            autoLogin(activity, accountListener);
            return;
        }
        String sessionKey = userInfo.getSessionKey();
        String userId = userInfo.getUserId();
        // Both values are needed by doSessionKeyLogin; TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(userId)) {
            autoLogin(activity, accountListener);
            return;
        }
        mAccountRequest.doSessionKeyLogin(activity, sessionKey, userId, accountListener);
    }

    /**
     * Returns "" when no user is stored; otherwise it returns whatever key the stored user holds,
     * which may itself be null or empty.
     */
    String getSessionKey(Activity activity) {
        PZUserInfo userInfo = AccountRequest.readLocalUserInfo(activity);
        return userInfo == null ? "" : userInfo.getSessionKey();
    }

    /**
     * Same server call as guestLogin but with a caller-supplied device id instead of "".
     */
    void deviceLogin(Activity activity, String deviceID, AccountListener accountListener) {
        mAccountRequest.doLogin(activity, deviceID, accountListener);
    }

    /**
     * Guest login is a doLogin call with an empty device id string.
     */
    private void guestLogin(Activity activity, AccountListener accountListener) {
        mAccountRequest.doLogin(activity, "", accountListener);
    }

    /**
     * Reads int key "type" from the private preferences file "com.dravorio.sdk.account" and
     * replays it through handleLogin. When nothing is stored, the default TYPE_GUEST makes the
     * call a guest login.
     */
    void autoLogin(final Activity activity, final AccountListener accountListener) {
        int loginType = activity.getSharedPreferences(
                "com.dravorio.sdk.account", Context.MODE_PRIVATE).getInt(
                "type", PZType.TYPE_GUEST);
        handleLogin(activity, loginType, accountListener);
    }

    /**
     * Obtains a provider user for socialType and passes it to socialLoginExecute. With no network
     * it skips the provider entirely and asks AccountRequest for an offline login with the same
     * listener.
     */
    private void socialLogin(final Activity activity, final int socialType, final AccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available, socialLogin.");
            mAccountRequest.handleOfflineLogin(activity, accountListener);
            return;
        }
        // Facebook reports success as code 0 with a non-null user; any other combination is
        // forwarded to the listener with Facebook's own code and message and a null result.
        PZFacebookHelper.FBLoginListener fbLoginListener = new PZFacebookHelper.FBLoginListener() {
            @Override
            public void onLoginFinish(int code, String msg, PZFacebookHelper.FBUserInfo fbUserInfo) {
                // Both conditions are required: code 0 with a null user is still reported as a
                // failure.
                if (code == 0 && fbUserInfo != null) {
                    mAccountRequest.socialLoginExecute(activity, socialType, fbUserInfo, accountListener);
                } else {
                    if (accountListener != null) {
                        accountListener.onLoginFinish(code, msg, null);
                    }
                }
            }
        };
        switch (socialType) {
            case PZType.TYPE_FACEBOOK: {
                PZFacebookHelper.getInstance().acquireUserInfo(activity, fbLoginListener);
            }
            break;
            case PZType.TYPE_TWITTER: {
                // The Twitter callback reports errors as 41001 carrying the throwable's message
                // and cancellation as 41002.
                PZTwitterHelper.getInstance().acquireUserInfo(activity, new PZTwitterHelper.AuthCallback() {
                    public void onSuccess(PZTwitterHelper.TwitterSocialUser socialUser) {
                        mAccountRequest.socialLoginExecute(activity, socialType, socialUser, accountListener);
                    }

                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onLoginFinish(41001,
                                    throwable.getMessage(), null);
                        }
                    }

                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onLoginFinish(41002,
                                    "Twitter login cancel", null);
                        }
                    }
                });
            }
            break;
            case 13: {
                // The Google path calls login rather than acquireUserInfo and maps errors to 46001
                // and cancellation to 46002.
                PZGoogleHelper.getInstance().login(activity, new PZGoogleHelper.AuthCallback() {
                    @Override
                    public void onSuccess(PZGoogleHelper.GoogleSocialUser socialUser) {
                        mAccountRequest.socialLoginExecute(activity, socialType, socialUser, accountListener);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onLoginFinish(46001,
                                    throwable.getMessage(), null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onLoginFinish(46002,
                                    "Google login cancel", null);
                        }
                    }
                });
            }
            break;
            case 2:
            case 19: {

            }
            break;
            default: {
                Logger.w("Only support facebook,google and twitter social login !!");
            }
            break;
        }
    }

    /**
     * Direct pass-through; no network or login check is made here before the request.
     */
    void resetAccount(final Activity context, String userId, final GlobalAccountListener accountListener) {
        mAccountRequest.resetAccountExecute(context, userId, accountListener);
    }

    /**
     * Signs in with the chosen provider and passes the result to switchAccountExecute. With
     * keepCurrent true the current provider session is reused; with false the provider is logged
     * out first, so the next sign-in does not reuse it. With no network, code 10000 is reported at
     * once through onSwitchAccountFinish.
     */
    void switchAccount(final Activity activity, final int loginType, final boolean keepCurrent,
                       final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            accountListener.onSwitchAccountFinish(
                    10000,
                    "Net is not available!Please try later.", null);
            return;
        }
        // Created before the switch but used only by the Facebook case.
        PZFacebookHelper.FBLoginListener fbLoginListener = new PZFacebookHelper.FBLoginListener() {
            @Override
            public void onLoginFinish(int code, String msg, PZFacebookHelper.FBUserInfo fbUserInfo) {
                if (code == 0 && fbUserInfo != null) {
                    mAccountRequest.switchAccountExecute(activity, loginType, fbUserInfo, accountListener);
                } else {
                    if (accountListener != null) {
                        accountListener.onSwitchAccountFinish(code, msg, null);
                    }
                }
            }
        };
        switch (loginType) {
            case PZType.TYPE_AUTO:
            case PZType.TYPE_GUEST:
            case 2: {
            }
            break;
            case PZType.TYPE_FACEBOOK: {
                // keepCurrent true only reads the user from the existing Facebook session, while
                // false logs out and then calls login, which goes through sign-in again.
                if (keepCurrent) {
                    PZFacebookHelper.getInstance().acquireUserInfo(activity, fbLoginListener);
                } else {
                    PZFacebookHelper.getInstance().logout();
                    PZFacebookHelper.getInstance().login(activity, fbLoginListener);
                }
            }
            break;
            case PZType.TYPE_TWITTER: {
                // A missing Twitter library returns after logging, with no listener callback.
                if (!PZUtils.isTwitterSupported()) {
                    Logger.e("Twitter library loss !");
                    return;
                }
                // Logging out first when the current account is not kept means acquireUserInfo
                // cannot return the previously signed-in Twitter user from the old session.
                if (!keepCurrent) {
                    PZTwitterHelper.getInstance().logout();
                }
                PZTwitterHelper.getInstance().acquireUserInfo(activity, new PZTwitterHelper.AuthCallback() {
                    public void onSuccess(PZTwitterHelper.TwitterSocialUser socialUser) {
                        mAccountRequest.switchAccountExecute(activity, loginType, socialUser, accountListener);
                    }

                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onSwitchAccountFinish(41001,
                                    throwable.getMessage(), null);
                        }
                    }

                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onSwitchAccountFinish(41002,
                                    "Twitter login cancel", null);
                        }
                    }
                });
            }
            break;
            case 13: {
                if (!PZUtils.isGoogleSupported()) {
                    Logger.e("Google library loss !");
                    return;
                }
                // Google logout takes the activity, unlike the Twitter and Facebook logout calls;
                // login is then called in both keepCurrent cases.
                if (!keepCurrent) {
                    PZGoogleHelper.getInstance().logout(activity);
                }
                PZGoogleHelper.getInstance().login(activity, new PZGoogleHelper.AuthCallback() {
                    @Override
                    public void onSuccess(PZGoogleHelper.GoogleSocialUser socialUser) {
                        mAccountRequest.switchAccountExecute(activity, loginType, socialUser, accountListener);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onSwitchAccountFinish(46001,
                                    throwable.getMessage(), null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onSwitchAccountFinish(46002,
                                    "Google login cancel", null);
                        }
                    }
                });
            }
            break;
            case 102: {
            }
            break;
            default: {
                Logger.w("Only support switch facebook,google or twitter!");
            }
            break;
        }
    }

    /**
     * Same provider flow as switchAccount but ends in bindAccountExecute and reports through
     * onBindFinish. It adds a login check, so binding needs a signed-in SDK user.
     */
    void bindAccount(final Activity activity, final int loginType, final boolean keepCurrent,
                     final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            accountListener.onBindFinish(
                    10000,
                    "Net is not available!Please try later.", null);
            return;
        }
        // Checked after the network test and before any provider call, so a signed-out user gets
        // 21001 without a provider screen appearing.
        if (!PZAccount.getInstance().isLogin()) {
            if (accountListener != null) {
                accountListener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }
        // Used only by the Facebook case; a failure is reported as a bind failure with Facebook's
        // code and message.
        PZFacebookHelper.FBLoginListener fbLoginListener = new PZFacebookHelper.FBLoginListener() {
            @Override
            public void onLoginFinish(int code, String msg, PZFacebookHelper.FBUserInfo fbUserInfo) {
                if (code == 0 && fbUserInfo != null) {
                    mAccountRequest.bindAccountExecute(activity, loginType, fbUserInfo, accountListener);
                } else {
                    if (accountListener != null) {
                        accountListener.onBindFinish(code, msg, null);
                    }
                }
            }
        };
        switch (loginType) {
            case PZType.TYPE_FACEBOOK: {
                if (keepCurrent) {
                    PZFacebookHelper.getInstance().acquireUserInfo(activity, fbLoginListener);
                } else {
                    PZFacebookHelper.getInstance().logout();
                    PZFacebookHelper.getInstance().login(activity, fbLoginListener);
                }
            }
            break;
            case PZType.TYPE_TWITTER: {
                if (!PZUtils.isTwitterSupported()) {
                    Logger.e("Twitter library loss !");
                    return;
                }
                // As in switchAccount, logging out first when keepCurrent is false forces
                // acquireUserInfo to obtain a fresh Twitter identity.
                if (!keepCurrent) {
                    PZTwitterHelper.getInstance().logout();
                }
                PZTwitterHelper.getInstance().acquireUserInfo(activity, new PZTwitterHelper.AuthCallback() {
                    public void onSuccess(PZTwitterHelper.TwitterSocialUser socialUser) {
                        mAccountRequest.bindAccountExecute(activity, loginType, socialUser, accountListener);
                    }

                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onBindFinish(41001,
                                    throwable.getMessage(), null);
                        }
                    }

                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onBindFinish(41002,
                                    "Twitter login cancel", null);
                        }
                    }
                });
            }
            break;
            case 13: {
                if (!PZUtils.isGoogleSupported()) {
                    Logger.e("Google library loss !");
                    return;
                }
                if (!keepCurrent) {
                    PZGoogleHelper.getInstance().logout(activity);
                }
                PZGoogleHelper.getInstance().login(activity, new PZGoogleHelper.AuthCallback() {
                    @Override
                    public void onSuccess(PZGoogleHelper.GoogleSocialUser socialUser) {
                        mAccountRequest.bindAccountExecute(activity, loginType, socialUser, accountListener);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onBindFinish(46001,
                                    throwable.getMessage(), null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onBindFinish(46002,
                                    "Google login cancel", null);
                        }
                    }
                });
            }
            break;
            case 2:
            case 19: {
            }
            break;
            default: {
                Logger.w("Only support bind facebook google and twitter!");
            }
            break;
        }
    }

    /**
     * Re-reads the identity from the current provider session, with no logout step and no
     * keepCurrent choice, and passes it to executeUpdateBind. Network and login failures and
     * provider errors are all reported through onBindFinish with the same codes as bindAccount.
     */
    void updateBind(final Activity activity, final int loginType, final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            accountListener.onBindFinish(
                    10000,
                    "Net is not available!Please try later.", null);
            return;
        }
        if (!PZAccount.getInstance().isLogin()) {
            if (accountListener != null) {
                accountListener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }
        switch (loginType) {
            case PZType.TYPE_FACEBOOK: {
                // Facebook uses acquireUserInfo here, as with keepCurrent true in bindAccount, so
                // the existing session's user is the one sent for updating.
                PZFacebookHelper.getInstance().acquireUserInfo(activity, new PZFacebookHelper.FBLoginListener() {
                    @Override
                    public void onLoginFinish(int code, String msg, PZFacebookHelper.FBUserInfo fbUserInfo) {
                        if (code == 0 && fbUserInfo != null) {
                            mAccountRequest.executeUpdateBind(activity, loginType, fbUserInfo, accountListener);
                        } else {
                            if (accountListener != null) {
                                accountListener.onBindFinish(code, msg, null);
                            }
                        }
                    }
                });
            }
            break;
            case PZType.TYPE_TWITTER: {
                if (!PZUtils.isTwitterSupported()) {
                    Logger.e("Twitter library loss !");
                    return;
                }
                PZTwitterHelper.getInstance().acquireUserInfo(activity, new PZTwitterHelper.AuthCallback() {
                    public void onSuccess(PZTwitterHelper.TwitterSocialUser socialUser) {
                        mAccountRequest.executeUpdateBind(activity, loginType, socialUser, accountListener);
                    }

                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onBindFinish(41001,
                                    throwable.getMessage(), null);
                        }
                    }

                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onBindFinish(41002,
                                    "Twitter login cancel", null);
                        }
                    }
                });
            }
            break;
            case 13: {
                if (!PZUtils.isGoogleSupported()) {
                    Logger.e("Google library loss !");
                    return;
                }
                // For Google the flow always goes through login, since no acquireUserInfo call is
                // made on that helper.
                PZGoogleHelper.getInstance().login(activity, new PZGoogleHelper.AuthCallback() {
                    @Override
                    public void onSuccess(PZGoogleHelper.GoogleSocialUser socialUser) {
                        mAccountRequest.executeUpdateBind(activity, loginType, socialUser, accountListener);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (accountListener != null) {
                            accountListener.onBindFinish(46001,
                                    throwable.getMessage(), null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (accountListener != null) {
                            accountListener.onBindFinish(46002,
                                    "Google login cancel", null);
                        }
                    }
                });
            }
            break;
            case 2:
            case 19: {
            }
            break;
            default: {
                Logger.w("Only support bind facebook,Google and twitter!");
            }
            break;
        }
    }

    /**
     * Confirms the provider account before unbinding it. The provider is always logged out and
     * signed in again, and the returned id is compared with the id stored in the current user's
     * social data for that provider. Only a match reaches unbindAccountExecute; a mismatch or a
     * missing binding reports 40001 with different messages.
     */
    void unbindAccount(final Activity activity, final int socialType, final GlobalAccountListener accountListener) {
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            accountListener.onUnbindFinish(
                    10000,
                    "Net is not available!Please try later.", null);
            return;
        }
        // Facebook signs in again with login after logout, so the user must re-authenticate the
        // account being unbound.
        if (socialType == PZType.TYPE_FACEBOOK) {
            // facebook unbind
            PZFacebookHelper.getInstance().logout();
            PZFacebookHelper.getInstance().login(activity, new PZFacebookHelper.FBLoginListener() {
                @Override
                public void onLoginFinish(int code, String msg, PZFacebookHelper.FBUserInfo fbUserInfo) {
                    if (code == 0 && fbUserInfo != null) {
                        // No Facebook data on the current user means nothing is bound; this
                        // reports 40001 with "Current user not bind facebook !".
                        if (AccountRequest.getCurrentUserInfo().getFacebookSocialData() != null) {
                            // Ids are compared with equals on the stored id. For example, stored
                            // id "A" and signed-in id "B" give 40001 "do not match" and no unbind
                            // request is sent.
                            if (!AccountRequest.getCurrentUserInfo().getFacebookSocialData().getId()
                                    .equals(fbUserInfo.getId())) {
                                if (accountListener != null) {
                                    accountListener.onUnbindFinish(
                                            40001,
                                            "unbind social account do not match with current social account", null);
                                }
                            } else {
                                mAccountRequest.unbindAccountExecute(activity, socialType, fbUserInfo, accountListener);
                            }
                        } else {
                            Logger.i("facebook unbind userInfo message not found!");
                            if (accountListener != null) {
                                accountListener.onUnbindFinish(40001,
                                        "Current user not bind facebook !", null);
                            }
                        }
                    } else {
                        if (accountListener != null) {
                            accountListener.onUnbindFinish(code, msg, null);
                        }
                    }
                }
            });
        } else if (socialType == PZType.TYPE_TWITTER) {
            // twitter unbind
            if (!PZUtils.isTwitterSupported()) {
                Logger.e("Twitter library loss !");
                return;
            }
            // Logging out before acquireUserInfo makes the Twitter identity come from a fresh
            // sign-in rather than a cached session.
            PZTwitterHelper.getInstance().logout();
            PZTwitterHelper.getInstance().acquireUserInfo(activity, new PZTwitterHelper.AuthCallback() {
                public void onSuccess(PZTwitterHelper.TwitterSocialUser socialUser) {
                    if (socialUser != null) {
                        if (AccountRequest.getCurrentUserInfo().getTwitterSocialData() != null) {
                            // Twitter's id comes from the socialUser.userId field, compared
                            // against the stored Twitter social data id.
                            if (!AccountRequest.getCurrentUserInfo().getTwitterSocialData().getId()
                                    .equals(socialUser.userId)) {
                                if (accountListener != null) {
                                    accountListener.onUnbindFinish(
                                            40001,
                                            "unbind social account do not match with current social account", null);
                                }
                            } else {
                                mAccountRequest.unbindAccountExecute(activity, socialType, socialUser, accountListener);
                            }
                        } else {
                            Logger.i("twitter unbind userInfo message not found!");
                            if (accountListener != null) {
                                accountListener.onUnbindFinish(40001,
                                        "Current user not bind twitter !", null);
                            }
                        }
                    }
                }

                public void onError(Throwable throwable) {
                    if (accountListener != null) {
                        accountListener.onUnbindFinish(41001, throwable.getMessage(), null);
                    }
                }

                public void onCancel() {
                    if (accountListener != null) {
                        accountListener.onUnbindFinish(41002, "Twitter login cancel", null);
                    }
                }
            });
        } else if (socialType == 13) {
            // google unbind
            if (!PZUtils.isGoogleSupported()) {
                Logger.e("Google library loss !");
                return;
            }
            // As with the other providers, logout followed by login makes the user re-authenticate
            // with Google before the id comparison.
            PZGoogleHelper.getInstance().logout(activity);
            PZGoogleHelper.getInstance().login(activity, new PZGoogleHelper.AuthCallback() {
                @Override
                public void onSuccess(PZGoogleHelper.GoogleSocialUser socialUser) {
                    if (socialUser != null) {
                        if (AccountRequest.getCurrentUserInfo().getGoogleSocialData() != null) {
                            // Matched against socialUser.userId from the Google callback; a match
                            // sends the Google user to unbindAccountExecute.
                            if (!AccountRequest.getCurrentUserInfo().getGoogleSocialData().getId()
                                    .equals(socialUser.userId)) {
                                if (accountListener != null) {
                                    accountListener.onUnbindFinish(
                                            40001,
                                            "unbind social account do not match with current social account", null);
                                }
                            } else {
                                mAccountRequest.unbindAccountExecute(activity, socialType, socialUser, accountListener);
                            }
                        } else {
                            Logger.i("Google unbind userInfo message not found!");
                            if (accountListener != null) {
                                accountListener.onUnbindFinish(40001,
                                        "Current user not bind google !", null);
                            }
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    if (accountListener != null) {
                        accountListener.onUnbindFinish(46001, throwable.getMessage(), null);
                    }
                }

                @Override
                public void onCancel() {
                    if (accountListener != null) {
                        accountListener.onUnbindFinish(46002, "Google login cancel", null);
                    }
                }
            });
        } else {
            Logger.w("Only support unbind facebook,google or twitter account !");
        }
    }

    /**
     * Direct pass-through with the caller's orderType; no network or login check here.
     */
    void historyOrders(Activity activity, int orderType, OnHistoryOrdersListener listener) {
        mAccountRequest.doQueryHistoryOrders(activity, orderType, listener);
    }

    /**
     * 使用邮箱注册
     */
    void emailRegister(Activity activity, String mail, String password, String code,
                       AccountListener accountListener) {
        // With no network this only logs and returns, so the listener gets no callback;
        // emailLogin, by contrast, falls back to an offline login.
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            return;
        }

        mAccountRequest.doEmailRegister(activity, mail, password, code, accountListener);
    }

    /**
     * 使用邮箱登录
     */
    void emailLogin(Activity activity, String email, String password, boolean isSwitch, GlobalAccountListener accountListener) {
        // The offline branch reuses the same handleOfflineLogin as socialLogin, passing the
        // GlobalAccountListener as the login listener.
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            Logger.i("Network not available.");
            mAccountRequest.handleOfflineLogin(activity, accountListener);
            return;
        }
        // isSwitch is passed through unchanged so AccountRequest can treat this login as an
        // account switch.
        mAccountRequest.doEmailLogin(activity, email, password, isSwitch, accountListener);
    }

    /**
     * 使用邮箱绑定账号
     */
    void emailBind(Activity activity, String mail, String password, String code,
                   GlobalAccountListener globalAccountListener) {
        // Offline is reported as 10000 through onBindFinish before the login check, in the same
        // order as bindAccount.
        if (!PZNetUtils.isNetworkAvailable(activity)) {
            globalAccountListener.onBindFinish(
                    10000,
                    "Net is not available!Please try later.", null);
            return;
        }
        if (!PZAccount.getInstance().isLogin()) {
            if (globalAccountListener != null) {
                globalAccountListener.onBindFinish(21001, "User not logged in !", null);
            }
            return;
        }

        // The user to bind to is read from PZAccount at call time, after the isLogin check above,
        // along with the caller's mail, password and code.
        mAccountRequest.bindEmailExecute(activity, PZAccount.getInstance().getCurrentUserInfo(), mail, password, code, globalAccountListener);
    }
}
