/*
 * Stand-in for Google Play Billing's SkuDetailsParams.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skusList;
    final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkusList;
        private String mSkuType;

        public Builder setSkusList(List<String> skusList) {
            mSkusList = skusList;
            return this;
        }

        public Builder setType(String type) {
            mSkuType = type;
            return this;
        }

        /**
         * Builds with a null list or type, where the real builder throws.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mSkuType);
        }
    }
}
