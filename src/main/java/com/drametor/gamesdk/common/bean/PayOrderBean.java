/*
 * Mutable holder for the order the game fills in before paying. Fields stay null until set, and
 * HttpHelper sends a null field as an empty value. The amount is kept as text, for example 6.00.
 */
package com.drametor.gamesdk.common.bean;

/**
 * 游戏填写的订单
 */
public class PayOrderBean {

    private String orderId;
    private String amount;
    private String productName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
