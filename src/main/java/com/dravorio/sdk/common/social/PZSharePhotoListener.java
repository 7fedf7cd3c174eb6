package com.dravorio.sdk.common.social;

public interface PZSharePhotoListener {
    void sharePhotoCallback(int code, String message);
}
