/*
 * Stand-in for Google Play Billing's AccountIdentifiers: the ids the app gave the billing flow.
 */
package com.android.billingclient.api;

public final class AccountIdentifiers {
    private final String mObfuscatedAccountId;

    AccountIdentifiers(String obfuscatedAccountId) {
        mObfuscatedAccountId = obfuscatedAccountId;
    }

    public String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }
}
