/*
 * Mutable record of one payment order, passed from the create-order answer to the database, to
 * purchase handling and to the payment listener. Setters accept any value, null included, and
 * nothing is validated.
 */
package com.dravorio.sdk.payment;

public class PZOrder {
    private String userId;
    private String playerId;
    private String serverId;
    private String orderId;
    private String productId;
    private String productName;
    private String payload;
    /**
     * Set from the product when the order is created; the verify answer may replace it and the
     * currency.
     */
    private float amount;
    private String currency;
    /**
     * The store's order id, set during purchase handling; the database does not store it, so a
     * stored order reads back with it null.
     */
    private String transactionId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
