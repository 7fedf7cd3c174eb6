/*
 * Callback receiving a code, message, request id and list of recipients.
 */
package com.dravorio.sdk.Listener;

import java.util.List;

public interface GameRequestListener {
    void requestCallback(int code, String message, String requestId, List<String> recipients);
}
