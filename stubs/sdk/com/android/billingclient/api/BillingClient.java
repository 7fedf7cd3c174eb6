/*
 * Stand-in for Google Play Billing's BillingClient. Products come from the catalog file named by
 * the system property stub.billing.catalog (stubs/billing-catalog.json). The stand-in never has a
 * purchase of its own: a billing flow ends cancelled (unpaid) and the purchase query finds none.
 * Answers arrive on the main thread, as the real client's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class BillingClient {
    private static final String TAG = "PlayBilling";

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reports OK for every call at once, with no Play service to bind, so
                // onBillingServiceDisconnected is never called.
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        // nothing to close: the stand-in holds no connection
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> found = new ArrayList<>();
                try {
                    JSONArray catalog = new JSONArray(new String(Files.readAllBytes(catalogFile().toPath()),
                            StandardCharsets.UTF_8));
                    for (int i = 0; i < catalog.length(); i++) {
                        SkuDetails details = new SkuDetails(catalog.getJSONObject(i).toString());
                        if (params.skusList.contains(details.getSku()) && details.getType().equals(params.skuType)) {
                            found.add(details);
                        }
                    }
                } catch (Exception e) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.ERROR, "catalog: " + e), null);
                    return;
                }
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "billing flow for " + params.skuDetails.getSku() + " order " + params.obfuscatedAccountId);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The purchase was not paid."), null);
            }
        });
        // Returns OK without showing any purchase screen; the activity is ignored.
        return result(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Log.i(TAG, "consume " + params.purchaseToken);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
            }
        });
    }

    private static File catalogFile() {
        return new File(System.getProperty("stub.billing.catalog", "stubs/billing-catalog.json"));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, where the real builder throws; a
         * missing listener fails only later, when the flow's answer calls it.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
