/*
 * Callback receiving a code and message when the web view closes.
 */
package com.dravorio.sdk.Listener;

public interface WebViewListener {
    void onWebViewClose(int code, String message);
}
