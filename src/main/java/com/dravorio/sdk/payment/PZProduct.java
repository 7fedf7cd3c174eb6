/*
 * Mutable description of a purchasable product: the game supplies id, name, amount, currency and
 * payload for the create-order request, and GooglePaySub fills the store's title, description and
 * price into a new instance.
 */
package com.dravorio.sdk.payment;

public class PZProduct {
    private String productId;
    private String productName;
    private String title;
    private String description;
    /**
     * The store's formatted price text; amount holds the number, e.g. 4.99.
     */
    private String price;
    private String currency;
    private float amount;
    /**
     * Passed unchanged into the order created for this product.
     */
    private String payload;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    @Override
    public String toString() {
        // Title and description are left out of this text.
        return "PZProduct{productId=" + productId + ", productName=" + productName + ", price=" + price
                + ", currency=" + currency + ", amount=" + amount + ", payload=" + payload + "}";
    }
}
