/*
 * Global account operations: login, switching, binding, updating or removing a binding, and
 * resets. It also offers checks of binding and connection by type, and reads of the current user,
 * client, offline user and device id.
 */
package com.dravorio.sdk.account;

public interface IGlobalAccount {
    void login(int channel, AccountListener listener);

    void switchAccount(int channel, boolean isRestoredGuest);

    void bindAccount(int bindType, boolean isSwitch);

    void updateBind(int bindType);

    void unbindAccount(int bindType);

    void resetAccount();

    void resetAccount(String anonymousToken);

    boolean isBound(int type);

    boolean isConnected(int type);

    void disconnect(int socialType);

    String getCurrentUserId();

    PZUserInfo getCurrentUserInfo();

    String getCurrentClientId();

    PZUserInfo getOfflineUser();

    String getDeviceId();
}
