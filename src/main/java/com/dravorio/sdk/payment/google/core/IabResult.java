package com.dravorio.sdk.payment.google.core;

/**
 * The outcome of a billing operation, as its response code and message.
 */
public class IabResult {
    private final String mMessage;

    public IabResult(int response, String message) {
        mMessage = message + " (response " + response + ")";
    }

    public String getMessage() {
        return mMessage;
    }
}
