/*
 * Callback receiving a result code, message and list of orders.
 */
package com.dravorio.sdk.Listener;

import com.dravorio.sdk.payment.PZOrder;

import java.util.List;

public interface OnHistoryOrdersListener {
    void onHistoryOrders(int code, String message, List<PZOrder> orders);
}
