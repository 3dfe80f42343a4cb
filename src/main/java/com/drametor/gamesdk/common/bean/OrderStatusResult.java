/*
 * Reads payStatus from our order-check reply. A missing or non-numeric value becomes 0, so it
 * never reads as paid.
 */
package com.drametor.gamesdk.common.bean;

import org.json.JSONObject;

/**
 * 我方订单查询结果，payStatus 为 1 表示已支付
 */
public class OrderStatusResult {

    private final int payStatus;

    public OrderStatusResult(JSONObject data) {
        payStatus = data.optInt("payStatus");
    }

    public int getPayStatus() {
        return payStatus;
    }
}
