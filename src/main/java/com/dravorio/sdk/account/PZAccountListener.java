/*
 * Callback contract through which the account layer reports the outcome of each account operation,
 * from init, bind and unbind to check, reset, logout, switch and social login, as a result code
 * with a description.
 */
package com.dravorio.sdk.account;

public interface PZAccountListener extends AccountListener {
    void onAccountInitFinish(int iRet, String description);
    void onBindFinish(int iRet, String description, PZUserInfo userInfo);
    void onUpdateBindFinish(int iRet, String description, PZUserInfo userInfo);
    void onUnbindFinish(int iRet, String description, PZUserInfo userInfo);
    void onCheckAccountFinish(int iRet, String description, PZUserInfo userInfo);
    void onResetFinish(int iRet, String description, PZUserInfo userInfo);
    void onLogoutFinish(int iRet, String description);
    void onSwitchAccountFinish(int iRet, String description, PZUserInfo userInfo);
    void onSocialLoginFinish(int iRet, String description, PZUserInfo userInfo);
}
