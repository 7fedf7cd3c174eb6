/*
 * Adds completion callbacks for reset, account switch, bind and unbind, each carrying the user,
 * and for logout with code and message, to the login callback.
 */
package com.dravorio.sdk.account;

public interface GlobalAccountListener extends AccountListener {
    void onResetFinish(int code, String message, PZUserInfo user);

    void onSwitchAccountFinish(int code, String message, PZUserInfo user);

    void onBindFinish(int code, String message, PZUserInfo user);

    void onUnbindFinish(int code, String message, PZUserInfo user);

    void onLogoutFinish(int code, String message);
}
