package com.dravorio.sdk.common.social;

public interface PZShareLinkListener {
    void shareLinkCallback(int code, String message);
}
