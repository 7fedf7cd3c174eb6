/*
 * Singleton entry point for account operations. init stores a global listener and runs the wrapper
 * setup once. Later calls are forwarded to the AccountProcess singleton, and user-state queries
 * read from AccountRequest. Login, device login, reset without a uuid and switch check init first;
 * if it has not run, they report code 10003 to a listener and do nothing else. Results go to the
 * listener passed in where a method takes one; every other operation reports to the listener
 * stored by the latest init.
 */
package com.dravorio.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;
import com.dravorio.sdk.common.PZType;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZUtils;

public class PZAccount {

    /**
     * Null until init runs, and replaced on every init call, including calls after the first.
     */
    private GlobalAccountListener mAccountListener = null;
    /**
     * Set only after the wrapper setup returns, so it stays false if that setup throws.
     */
    private boolean initialized = false;

    public static PZAccount getInstance() {
        return PZAccountHolder.INSTANCE;
    }

    /**
     * Private, so the only instance is the one built by the holder class.
     */
    private PZAccount() {
    }

    /**
     * SDK Initialization
     */
    public void init(Context context, AccountConfig config, GlobalAccountListener accountListener) {
        // The listener is swapped on every call, but the config is applied only on the first one:
        // a second init with a new config keeps the old setup and only takes the new listener.
        mAccountListener = accountListener;
        if (!initialized) {
            PZAccountWrapper pzAccountWrapper = new PZAccountWrapper();
            pzAccountWrapper.init(context, config);
        }
        initialized = true;
    }

    /**
     * login by different platform
     */
    public void login(Activity activity, int channelId, AccountListener listener) {
        if (initialized) {
            AccountProcess.getInstance().handleLogin(activity, channelId, listener);
        } else {
            if (listener != null) {
                // The error goes to the caller's own listener, not the global one; with a null
                // listener the call ends silently.
                listener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * login by device id
     */
    public void login(Activity currentActivity, String uniqueID) {
        if (initialized) {
            // Device login reports through the listener stored by init, not through one passed
            // here.
            AccountProcess.getInstance().deviceLogin(currentActivity, uniqueID, mAccountListener);
        } else {
            if (null != mAccountListener) {
                mAccountListener.onLoginFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Delete User
     */
    public void resetAccount(Activity currentActivity) {
        if (initialized) {
            // Delegates with an empty client uuid; the two-argument overload below makes no init
            // check of its own.
            resetAccount(currentActivity, "");
        } else {
            if (null != mAccountListener) {
                mAccountListener.onResetFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Delete User
     */
    public void resetAccount(Activity currentActivity, String clientUuid) {
        AccountProcess.getInstance().resetAccount(currentActivity, clientUuid, mAccountListener);
    }

    /**
     * Switch accounts
     */
    public void switchAccount(Activity currentActivity, int channelId, boolean silent) {
        if (initialized) {
            AccountProcess.getInstance().switchAccount(currentActivity, channelId, silent, mAccountListener);
        } else {
            if (null != mAccountListener) {
                mAccountListener.onSwitchAccountFinish(10003, "PZAccount not initialize !", null);
            }
        }
    }

    /**
     * Bind a third-party account to the current user
     */
    public void bindAccount(Activity currentActivity, int channelId, boolean silent) {
        // No init check is made here, unlike login and switch; results go to the init listener.
        AccountProcess.getInstance().bindAccount(currentActivity, channelId, silent, mAccountListener);
    }

    /**
     * Update binding
     */
    public void updateBind(Activity currentActivity, int channelId) {
        AccountProcess.getInstance().updateBind(currentActivity, channelId, mAccountListener);
    }

    /**
     * unbind
     */
    @Deprecated
    public void unbindAccount(Activity currentActivity, int channelId) {
        // Checks binding locally first, so nothing is forwarded for an unbound channel. The log
        // text names Facebook for that channel and Twitter for any other channel id.
        if (!getInstance().isBound(channelId)) {
            Logger.w("Current User not bound " + (channelId == PZType.TYPE_FACEBOOK ? "Facebook" : "Twitter"));
            if (null != mAccountListener) {
                mAccountListener.onUnbindFinish(20016, "Current User not bound !", null);
            }
            return;
        }

        AccountProcess.getInstance().unbindAccount(currentActivity, channelId, mAccountListener);
    }

    /**
     * If the current user binds to a channel, true is returned. Otherwise, it returns false.
     */
    public boolean isBound(int channelId) {
        boolean result;

        switch (channelId) {

        case PZType.TYPE_FACEBOOK:

            // Bound means user info exists, it has Facebook social data, and that data has a
            // non-empty id. For example, social data whose id is "" counts as not bound.
            result = !(null == AccountRequest.getCurrentUserInfo() ||
                    null == AccountRequest.getCurrentUserInfo().getFacebookSocialData() ||
                    TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getFacebookSocialData().getId()));
            break;

        case PZType.TYPE_TWITTER:
            // The break sits inside the if, so a supported Twitter result is not overwritten by
            // the false below.
            if (PZUtils.isTwitterSupported()) {
                result = !(null == AccountRequest.getCurrentUserInfo() || null == AccountRequest.getCurrentUserInfo().getTwitterSocialData() ||
                        TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getTwitterSocialData().getId()));
                break;
            }
            // without Twitter support, nothing is bound to Twitter
            result = false;
            break;

        // Channel 13 is answered from the Google social data, and only when Google support is on.
        case 13:
            if (PZUtils.isGoogleSupported()) {
                result = !(null == AccountRequest.getCurrentUserInfo() || null == AccountRequest.getCurrentUserInfo().getGoogleSocialData() ||
                        TextUtils.isEmpty(AccountRequest.getCurrentUserInfo().getGoogleSocialData().getId()));
            } else {
                // False without Google support.
                result = false;
            }
            break;

        // Any other channel id is reported as not bound.
        default:
            result = false;
            break;
        }

        return result;
    }

    /**
     * Get the account information of the currently logged in user
     */
    public PZUserInfo getCurrentUserInfo() {
        return AccountRequest.getCurrentUserInfo();
    }

    public PZUserInfo getOfflineUser(Context context) {
        return AccountRequest.getOfflineUser(context);
    }

    /**
     * True is returned if logged in and false is returned if not logged in.
     */
    public boolean isLogin() {
        return AccountRequest.isLogin();
    }

    /**
     * Query historical orders
     */

    public void historyOrders(Activity activity, int orderType, OnHistoryOrdersListener listener) {
        AccountProcess.getInstance().historyOrders(activity, orderType, listener);
    }

    public void emailRegister(Activity activity, String email, String password, String code, AccountListener accountListener) {
        AccountProcess.getInstance().emailRegister(activity, email, password, code, accountListener);
    }

    public void emailLogin(Activity activity, String email, String password, boolean isSwitch, GlobalAccountListener accountListener) {
        AccountProcess.getInstance().emailLogin(activity, email, password, isSwitch, accountListener);
    }

    public void emailBind(Activity activity, String email, String password, String code, GlobalAccountListener accountListener) {
        AccountProcess.getInstance().emailBind(activity, email, password, code, accountListener);
    }


    /**
     * Fixed string; PZAppData.initialize copies it into the sdk_version analytics attribute.
     */
    public String getSdkVersion() {
        return "2.5.5";
    }

    /**
     * The JVM loads this class, and so builds the instance, on the first getInstance call, which
     * gives lazy creation without explicit locking.
     */
    private static final class PZAccountHolder {
        private static PZAccount INSTANCE = new PZAccount();
    }
}
