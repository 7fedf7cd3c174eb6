/*
 * Stand-in for Play services' AdvertisingIdClient. The real id comes from the device's Play
 * services; this one is made at random once per process.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public class AdvertisingIdClient {
    private static final String AD_ID = UUID.randomUUID().toString();

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return AD_ID;
        }
    }
}
