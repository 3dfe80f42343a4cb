/*
 * Asks our server whether an order is paid, sending the token and the game's own orderId. The
 * listener receives an OrderStatusResult on the main thread.
 */
package com.drametor.gamesdk.module.pay;

import com.drametor.gamesdk.common.bean.OrderStatusResult;
import com.drametor.gamesdk.common.bean.PayOrderBean;
import com.drametor.gamesdk.common.interfaces.CallBackListener;
import com.drametor.gamesdk.common.net.HttpHelper;

import org.json.JSONObject;

public class PayModule {

    private static final PayModule INSTANCE = new PayModule();

    public static PayModule getInstance() {
        return INSTANCE;
    }

    /**
     * 向我方服务器查询渠道订单的支付状态
     */
    public void loadCheckingOrder(String token, PayOrderBean payOrderBean, CallBackListener<OrderStatusResult> listener) {
        // payOrderBean is read on the calling thread, so it must not be null. In the result, only
        // payStatus 1 counts as paid.
        HttpHelper.post("/order/check", new HttpHelper.Converter<OrderStatusResult>(listener) {
            @Override
            public OrderStatusResult convert(JSONObject data) {
                return new OrderStatusResult(data);
            }
        }, "token", token, "orderId", payOrderBean.getOrderId());
    }
}
