/*
 * Store-side operations: localizing a list of product ids, and fetching history orders by type.
 */
package com.dravorio.sdk.payment;

import com.dravorio.sdk.Listener.OnHistoryOrdersListener;

import java.util.List;

public interface IGlobalPay {
    void localizedProducts(List<String> productIds);

    void historyOrders(int orderType, OnHistoryOrdersListener listener);
}
