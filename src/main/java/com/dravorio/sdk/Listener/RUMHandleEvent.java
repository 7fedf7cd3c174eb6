/*
 * Callback handed a single event as a string.
 */
package com.dravorio.sdk.Listener;

public interface RUMHandleEvent {
    void handleEvent(String event);
}
