/*
 * Callbacks giving a result code and description for payment, order repair and localized product
 * lookups.
 */
package com.dravorio.sdk.payment;

import java.util.List;

public interface PZPaymentListener {
    void onPayFinish(int iRet, String description, PZOrder order);
    void onRepairOrder(int iRet, String description, PZOrder order);
    void onLocalizedProducts(int iRet, String description, List<PZProduct> products);
}
