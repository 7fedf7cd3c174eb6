/*
 * Front end for Google Play in-app purchases that adds login, product and order checks around the
 * billing repository inherited from GooglePaySub. initGooglePlay must run first. It stores the
 * sandbox flag and result listener, and builds the repository only when Google Play services are
 * available, so on other devices later calls report code 52001. A purchase runs from pay through a
 * product lookup to startPayment, which creates a server order, saves it locally and then launches
 * the billing flow with the order id. Results reach the caller through the GlobalPayListener.
 */
package com.dravorio.sdk.payment.google;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.BillingRepository;
import com.dravorio.sdk.payment.google.core.GooglePaySub;
import com.dravorio.sdk.payment.google.core.PayHelper;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.Logger;

import java.util.List;

public class PZGooglePlayIAP extends GooglePaySub {
    private boolean isSandbox = false;
    /**
     * Guards pay against overlapping calls: a call made while it is true returns with no callback.
     * Every exit path of pay and startPayment clears it.
     */
    private boolean mPaying = false;
    private GlobalPayListener mPaymentListener;


    private PZGooglePlayIAP() {
    }
    public static PZGooglePlayIAP getInstance() {
        return GooglePayHolder.INSTANCE;
    }
    public void initGooglePlay(@NonNull Activity ctx, boolean isSandbox, @NonNull GlobalPayListener mPaymentListener) {
        Log.d("pz_google_iap", "Execute initGooglePlay method.");
        this.isSandbox = isSandbox;
        // Stored before the availability check, so the listener is set even when the repository
        // stays null.
        this.mPaymentListener = mPaymentListener;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) != ConnectionResult.SUCCESS) { //目前不处理google error回调
            Analyze.tracePurchaseDetail("device", "Google Service not available !", null);
            return;
        }

        repository = new BillingRepository(ctx);
        repository.startDataSourceConnections();
    }

    public boolean isSandbox() {
        return isSandbox;
    }

    /**
     * Does nothing until the repository reports itself initialized.
     */
    public void enterGame() {
        if (repository != null && repository.isInitialized()) {
            repository.queryPurchasesAsync(false);
            repository.startTimer();
        }
    }

    public void localizedProducts(List<String> productIds) {
        Log.d("pz_google_iap", "productIds=" + productIds);
        if (repository == null) {
            Log.w("pz_google_iap", "PZGooglePlayIAP is not initialize, repository is null, you should call it after enter game.");
            if (mPaymentListener != null) {
                mPaymentListener.onLocalizedProducts(52001, "Payment init failed, Repository is null, possible device not support google service.", null);
            }
            return;
        }

        // Passes the repository's own init error text to the listener, under the same 52001 code
        // used for a missing repository.
        if (!repository.isInitialized()) {
            Log.w("pz_google_iap", "PZGooglePlayIAP initialize fail, reason: " + repository.getInitErrorInfo());
            if (mPaymentListener != null) {
                mPaymentListener.onLocalizedProducts(52001, repository.getInitErrorInfo(), null);
            }
            return;
        }

        getSkuDetails(productIds);
    }

    public void pay(final Activity activity, final PZProduct product) {
        Log.d("pz_google_iap", "Execute google pay method. product=" + product.toString());
        if (mPaying) return;
        mPaying = true;

        if (repository == null || !repository.isInitialized()) {
            Log.d("pz_google_iap", "PZGooglePlayIAP is not initialize, Can't perform operation: pay");
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(52001, "Payment init failed, Repository is null, possible device not support google service.", null);
            }
            mPaying = false;
            return;
        }

        // Both an account user id and a player id are required; if either is empty, the call ends
        // with code 21001.
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId()) || TextUtils.isEmpty(PZPlatform.getPlayer().getPlayerId())) {
            Logger.i("User not login or not enter game.");
            Analyze.tracePurchaseDetail("login", "Not login or not enter game !", null);
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            }
            mPaying = false;
            return;
        }

        // The SKU details already held are tried first. If none are found, the asynchronous lookup
        // below continues the payment from its callback, and a null result there ends with code
        // 52003.
        SkuDetails skuDetail = querySkuDetailsByProductId(product.getProductId());
        if (skuDetail != null) {
            startPayment(activity, formatProductForOrder(product, skuDetail), skuDetail);
        } else {
            getSkuDetail(product.getProductId(), new GetSkuDetailListener() {
                @Override
                public void onSkuDetail(SkuDetails skuDetails) {
                    if (skuDetails != null) {
                        startPayment(activity, formatProductForOrder(product, skuDetails), skuDetails);
                    } else {
                        Logger.e("Not find product form Google Play !");
                        Analyze.tracePurchaseDetail("purchase", "Not find product form Google Play or device not support subscription, productId=" + product.getProductId(), null);
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52003, "Not find product form Google Play !", null);
                        }
                        mPaying = false;
                    }
                }
            });
        }
    }

    private void startPayment(Activity activity, @NonNull PZProduct product, SkuDetails skuDetails) {
        PayHelper.createOrderRequest(product, new PayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String msg, PZOrder order) {
                if (code == 0 && order != null) {
                    // save the order to the local database
                    long insert = OperateDatabase.getInstance().insertOrder(order);
                    // A result of zero or less counts as a failed insert: it is reported as code
                    // 10001 and the billing flow is not started.
                    if (insert <= 0) {
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(10001, "Insert local order failed !", null); //插入订单失败，支付验证回调按支付失败处理
                        }
                        mPaying = false;
                    } else {
                        // Runs only after the order has been saved locally.
                        repository.launchBillingFlowWrapper(activity, "", skuDetails, order.getOrderId());
                    }
                }
                // Reached on every callback, so the pay guard is released once the billing flow is
                // launched, not when the purchase finishes. When order creation fails (nonzero
                // code or null order), no listener callback is made here.
                mPaying = false;
            }
        });
    }

    /**
     * Only the repository is released; the listener and sandbox flag keep their values.
     */
    public void dispose() {
        if (repository != null) {
            repository.dispose();
        }
    }

    public GlobalPayListener getPaymentListener() {
        return mPaymentListener;
    }

    private static final class GooglePayHolder {
        private final static PZGooglePlayIAP INSTANCE = new PZGooglePlayIAP();
    }
}
