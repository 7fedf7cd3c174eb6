/*
 * Callback receiving the result code and message of a link share.
 */
package com.dravorio.sdk.Listener;

public interface ShareLinkListener {
    void shareLinkCallback(int code, String message);
}
