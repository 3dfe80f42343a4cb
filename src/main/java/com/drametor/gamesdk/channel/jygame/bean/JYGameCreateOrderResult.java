/*
 * Holds the fields of our create-order reply that the channel's pay call needs. They are copied
 * once from the reply's data object and are read-only afterwards.
 */
package com.drametor.gamesdk.channel.jygame.bean;

import org.json.JSONObject;

/**
 * 我方下单结果，即九游支付所需的参数
 */
public class JYGameCreateOrderResult {

    private final String callbackInfo;
    private final String amount;
    private final String notifyUrl;
    private final String cpOrderId;
    private final String accountId;
    private final String signType;
    private final String sign;

    /**
     * optString turns a missing key into an empty string, so no getter returns null. data itself
     * must not be null; HttpHelper makes sure of this by passing an empty object when the reply
     * has no data.
     */
    public JYGameCreateOrderResult(JSONObject data) {
        callbackInfo = data.optString("callbackInfo");
        amount = data.optString("amount");
        notifyUrl = data.optString("notifyUrl");
        cpOrderId = data.optString("cpOrderId");
        accountId = data.optString("accountId");
        signType = data.optString("signType");
        sign = data.optString("sign");
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getAmount() {
        return amount;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSignType() {
        return signType;
    }

    public String getSign() {
        return sign;
    }
}
