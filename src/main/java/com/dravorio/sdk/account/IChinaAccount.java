/*
 * Account operations: log in with a client id, and log out.
 */
package com.dravorio.sdk.account;

public interface IChinaAccount {
    void login(String clientID);

    void logout();
}
