/*
 * Wraps the repository's product queries for a concrete payment class, which supplies the listener
 * and must set repository before any query. Both queries store every returned SkuDetails in a map
 * keyed by sku, so querySkuDetailsByProductId can hand back details without asking the store; it
 * returns null for a product never returned. formatProductForOrder merges the game's product with
 * the store's details into a new PZProduct.
 */
package com.dravorio.sdk.payment.google.core;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store's product details: queried through the repository and kept once known.
 */
public abstract class GooglePaySub {
    protected BillingRepository repository;
    /**
     * Written from billing callbacks and read by subclasses, hence a concurrent map; entries are
     * replaced, never removed.
     */
    private final Map<String, SkuDetails> mSkuDetails = new ConcurrentHashMap<>();

    public abstract GlobalPayListener getPaymentListener();

    public interface GetSkuDetailListener {
        void onSkuDetail(SkuDetails skuDetails);
    }

    /**
     * Reports the products the store knows through onLocalizedProducts.
     */
    protected void getSkuDetails(List<String> productIds) {
        repository.querySkuDetails(productIds, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                GlobalPayListener listener = getPaymentListener();
                // A failed query reports 52001 with no product list.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        listener.onLocalizedProducts(52001, billingResult.getDebugMessage(), null);
                    }
                    return;
                }
                List<PZProduct> products = new ArrayList<>();
                // Each product starts empty, so its name falls back to the store's title and its
                // payload stays null.
                for (SkuDetails details : skuDetailsList) {
                    mSkuDetails.put(details.getSku(), details);
                    PZProduct product = new PZProduct();
                    product.setProductId(details.getSku());
                    products.add(formatProductForOrder(product, details));
                }
                if (listener != null) {
                    listener.onLocalizedProducts(0, "Query products successful !", products);
                }
            }
        });
    }

    protected SkuDetails querySkuDetailsByProductId(String productId) {
        return mSkuDetails.get(productId);
    }

    /**
     * Hands on the product's details, or null when the store doesn't know it.
     */
    protected void getSkuDetail(final String productId, final GetSkuDetailListener listener) {
        repository.querySkuDetails(Collections.singletonList(productId), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                SkuDetails found = null;
                // A failed query and an unknown product both hand on null; the listener is called
                // every time, so it must not be null.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails details : skuDetailsList) {
                        mSkuDetails.put(details.getSku(), details);
                        if (details.getSku().equals(productId)) {
                            found = details;
                        }
                    }
                }
                listener.onSkuDetail(found);
            }
        });
    }

    /**
     * The game's product with the store's title, description and price.
     */
    protected PZProduct formatProductForOrder(PZProduct product, SkuDetails skuDetails) {
        PZProduct result = new PZProduct();
        result.setProductId(skuDetails.getSku());
        // A name set by the game wins over the store's title.
        result.setProductName(product.getProductName() == null ? skuDetails.getTitle() : product.getProductName());
        result.setPayload(product.getPayload());
        result.setTitle(skuDetails.getTitle());
        result.setDescription(skuDetails.getDescription());
        result.setPrice(skuDetails.getPrice());
        result.setCurrency(skuDetails.getPriceCurrencyCode());
        // Micros to units: 4990000 micros become 4.99.
        result.setAmount(skuDetails.getPriceAmountMicros() / 1000000f);
        return result;
    }
}
