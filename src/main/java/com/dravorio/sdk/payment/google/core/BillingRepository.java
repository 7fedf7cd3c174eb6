package com.dravorio.sdk.payment.google.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.GlobalPayListener;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Play Billing connection. A purchase the store reports, from a billing flow or from the query
 * of unfinished purchases, is verified at the payment server, consumed and reported: as a payment
 * (PaymentCallback type 0) when it ends a billing flow, else as a repair (type 1).
 */
public class BillingRepository implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Delay between order re-checks: 60 × 1000 ms, one minute.
     */
    private static final long CHECK_INTERVAL = 60 * 1000;

    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private BillingClient mBillingClient;
    private boolean mInitialized;
    /**
     * Returned by getInitErrorInfo; a successful setup leaves the last message in place.
     */
    private String mInitErrorInfo = "Google Play billing is not connected yet.";
    /**
     * Order id of the billing flow last launched; endPendingOrder reads it and then clears it.
     */
    private String mPendingOrderId;

    /**
     * Asks the store for unconsumed purchases only while the database holds orders, reporting them
     * as repairs, and reposts itself on every run, so it repeats until dispose.
     */
    private final Runnable mCheckOrders = new Runnable() {
        @Override
        public void run() {
            if (!OperateDatabase.getInstance().queryOrders().isEmpty()) {
                queryPurchasesAsync(false);
            }
            mMainHandler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public BillingRepository(Activity activity) {
        mActivity = activity;
    }

    public void startDataSourceConnections() {
        // The library requires enablePendingPurchases to build the client; the pending purchases
        // it may then return are skipped by handlePurchase.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only an OK code marks the client ready; any other code records the debug message for
        // getInitErrorInfo.
        mInitialized = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
        if (!mInitialized) {
            mInitErrorInfo = "Google Play billing setup failed: " + billingResult.getDebugMessage();
            Analyze.tracePurchaseDetail("init", mInitErrorInfo, null);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing here reconnects; isInitialized stays false until a later setup finishes with OK.
        mInitialized = false;
        mInitErrorInfo = "Google Play billing service disconnected.";
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public String getInitErrorInfo() {
        return mInitErrorInfo;
    }

    /**
     * Only in-app products are queried; GooglePaySub turns the answer into products and caches the
     * details.
     */
    void querySkuDetails(List<String> productIds, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(productIds)
                .setType(BillingClient.SkuType.INAPP).build(), listener);
    }

    /**
     * Finishes the purchases the store holds unconsumed; isPay reports them as payments rather
     * than repairs.
     */
    public void queryPurchasesAsync(final boolean isPay) {
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // A failed query reports nothing; a later timer run queries again while stored
                // orders remain.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase, isPay);
                    }
                }
            }
        });
    }

    /**
     * Re-checks the stored orders every minute.
     */
    public void startTimer() {
        // Removing first keeps one chain: calling startTimer twice would otherwise run two
        // self-reposting checks.
        mMainHandler.removeCallbacks(mCheckOrders);
        mMainHandler.postDelayed(mCheckOrders, CHECK_INTERVAL);
    }

    /**
     * Starts the store's billing flow on the main thread, carrying the order id.
     */
    public void launchBillingFlowWrapper(final Activity activity, String oldSku, final SkuDetails skuDetails,
                                         final String orderId) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Set before launching so a failure reported just below or by onPurchasesUpdated
                // can find and drop this order.
                mPendingOrderId = orderId;
                // The store returns the order id on the Purchase, where handlePurchase reads it to
                // find the stored order.
                BillingResult result = mBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails).setObfuscatedAccountId(orderId).build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    endPendingOrder(52004, result.getDebugMessage());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        // An OK code with a null list falls through to the 52004 branch, as does every other error
        // code.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, true);
            }
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            // 52002 marks cancellation; the stored order is dropped, so the timer stops checking
            // for it.
            endPendingOrder(52002, "Payment cancelled !");
        } else {
            endPendingOrder(52004, billingResult.getDebugMessage());
        }
    }

    /**
     * The billing flow ended unpaid: its stored order is dropped and reported with the code.
     */
    private void endPendingOrder(int code, String message) {
        // With no pending id, or no stored row, the listener gets a null order.
        PZOrder order = mPendingOrderId == null ? null : OperateDatabase.getInstance().queryOrder(mPendingOrderId);
        if (order != null) {
            OperateDatabase.getInstance().deleteOrder(order.getOrderId());
        }
        // Traced before the id is cleared so the log keeps which order ended.
        Analyze.tracePurchaseDetail("purchase", message, mPendingOrderId);
        mPendingOrderId = null;
        GlobalPayListener listener = PZGooglePlayIAP.getInstance().getPaymentListener();
        if (listener != null) {
            listener.onPayFinish(code, message, order);
        }
    }

    private void handlePurchase(final Purchase purchase, final boolean isPay) {
        // Purchases not in the PURCHASED state are left untouched; a later query can pick them up
        // once paid.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        String orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        PZOrder stored = OperateDatabase.getInstance().queryOrder(orderId);
        // Without a stored order the purchase still proceeds, with a new PZOrder holding only the
        // ids set below.
        final PZOrder order = stored != null ? stored : new PZOrder();
        order.setOrderId(orderId);
        // Only the first sku of the purchase is recorded.
        order.setProductId(purchase.getSkus().get(0));
        order.setTransactionId(purchase.getOrderId());
        // verify blocks on an HTTP post, so it runs on the executor, off the calling thread.
        ThreadPoolManager.SINGLE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Only code 0 consumes; any other code leaves the purchase unconsumed and the
                // order stored, so a later query handles it again.
                int code = verify(order, purchase);
                if (code == 0) {
                    consume(order, purchase, isPay);
                } else {
                    report(isPay, code, "Purchase not verified !", order);
                }
            }
        });
    }

    /**
     * 0 when the payment server confirms the purchase is paid; its answer gives the order's price.
     */
    private int verify(PZOrder order, Purchase purchase) {
        JSONObject request = new JSONObject();
        try {
            request.put("orderId", order.getOrderId());
            request.put("productId", order.getProductId());
            request.put("transactionId", purchase.getOrderId());
            request.put("purchaseToken", purchase.getPurchaseToken());
            request.put("purchaseData", purchase.getOriginalJson());
            // A JSON error is only printed; the request is sent with whatever fields were put.
            request.put("signature", purchase.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String response = OkHttpUtils.syncPostRequest(PayHelper.PAYMENT_BASE_URL + "/verify", request);
        Logger.i("PZPay verify response=" + response);
        // 10000 marks that no response came back.
        if (response == null) {
            return 10000;
        }
        try {
            JSONObject answer = new JSONObject(response);
            JSONObject paid = answer.optJSONObject("data");
            if (paid != null) {
                // The server's values replace the order's; a missing key keeps the current one,
                // e.g. a stored amount of 4.99 stays when data holds only a currency.
                order.setAmount((float) paid.optDouble("amount", order.getAmount()));
                order.setCurrency(paid.optString("currency", order.getCurrency()));
            }
            // A missing code counts as 20011, as does a body that isn't JSON, so only an explicit
            // 0 passes.
            return answer.optInt("code", 20011);
        } catch (JSONException e) {
            return 20011;
        }
    }

    private void consume(final PZOrder order, Purchase purchase, final boolean isPay) {
        // Consuming removes the purchase from later queries, so it must come after verification.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // On failure the order stays stored and the purchase unconsumed, so a
                        // later query repairs it.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            report(isPay, 52004, billingResult.getDebugMessage(), order);
                            return;
                        }
                        // Deleted before reporting so the timer stops finding this order.
                        OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                        report(isPay, 0, "Payment successful !", order);
                        // On success the listener hears twice: the code-0 report, then
                        // onPurchasedFinish with the final order.
                        GlobalPayListener listener = PZGooglePlayIAP.getInstance().getPaymentListener();
                        if (listener != null) {
                            listener.onPurchasedFinish(order);
                        }
                        Analyze.tracePayment(mActivity, order);
                    }
                });
    }

    private void report(boolean isPay, int code, String message, PZOrder order) {
        // Traced even when no listener is set.
        Analyze.tracePurchaseDetail("purchase", message, order.getOrderId());
        GlobalPayListener listener = PZGooglePlayIAP.getInstance().getPaymentListener();
        if (listener == null) {
            return;
        }
        // isPay true goes to onPayFinish, false to onRepairOrder.
        if (isPay) {
            listener.onPayFinish(code, message, order);
        } else {
            listener.onRepairOrder(code, message, order);
        }
    }

    public void dispose() {
        // Stops the re-check chain; the client is closed only if startDataSourceConnections built
        // it.
        mMainHandler.removeCallbacks(mCheckOrders);
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
