/*
 * Keeps one upload configuration per token in a static map, creating it on first request and
 * reusing it afterwards. Each holds the application context and reports a fixed flush interval,
 * batch size and socket factory.
 */
package com.dravorio.sdk.analyze.pzdatacollector;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Upload settings of one token.
 */
class PZDataConfig {
    /**
     * Keyed by token and guarded by the synchronized getInstance, so two threads asking for a new
     * token still share one object.
     */
    private static final Map<String, PZDataConfig> sInstances = new HashMap<>();

    final String mToken;
    final Context mContext;

    private PZDataConfig(Context context, String token) {
        mContext = context.getApplicationContext();
        mToken = token;
    }

    static synchronized PZDataConfig getInstance(Context context, String token) {
        PZDataConfig config = sInstances.get(token);
        if (config == null) {
            config = new PZDataConfig(context, token);
            sInstances.put(token, config);
        }
        return config;
    }

    int getFlushInterval() {
        return 15 * 1000;
    }

    int getFlushBulkSize() {
        return 50;
    }

    /**
     * Null: the platform's default trust is used.
     */
    SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
