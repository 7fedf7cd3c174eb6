/*
 * Callback receiving the result code and message of a photo share.
 */
package com.dravorio.sdk.Listener;

public interface SharePhotoListener {
    void sharePhotoCallback(int code, String message);
}
