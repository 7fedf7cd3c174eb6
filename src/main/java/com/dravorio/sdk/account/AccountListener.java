package com.dravorio.sdk.account;

/**
 * Callback for login results; also the base of PZAccountListener.
 */
public interface AccountListener {
    /**
     * 登录结果
     * @param iRet 返回值
     * @param description 描述
     * @param userInfo 用户信息
     */
    void onLoginFinish(int iRet, String description, PZUserInfo userInfo);
}
