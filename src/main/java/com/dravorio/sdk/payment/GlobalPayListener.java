/*
 * Payment listener that also receives each order whose purchase was consumed.
 */
package com.dravorio.sdk.payment;

public interface GlobalPayListener extends PZPaymentListener {
    void onPurchasedFinish(PZOrder order);
}
