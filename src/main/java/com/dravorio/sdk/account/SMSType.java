package com.dravorio.sdk.account;

/**
 * Purpose of a verification code sent with an account request.
 */
public enum SMSType {
    BIND_EMAIL(3);

    private final int type;

    SMSType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
