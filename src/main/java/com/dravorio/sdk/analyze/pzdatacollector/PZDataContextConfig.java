package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;

/**
 * Settings shared by every token of the app.
 */
class PZDataContextConfig {
    private static final long DATA_EXPIRATION = 7L * 24 * 60 * 60 * 1000;
    private static PZDataContextConfig sInstance;

    static synchronized PZDataContextConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PZDataContextConfig();
        }
        return sInstance;
    }

    /**
     * Stored events older than this many milliseconds are dropped unsent.
     */
    long getDataExpiration() {
        return DATA_EXPIRATION;
    }
}
