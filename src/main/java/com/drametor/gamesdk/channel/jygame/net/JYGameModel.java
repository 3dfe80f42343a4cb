/*
 * Calls our server for the channel. Login trades the channel's sid for our token and stores it.
 * Create-order turns the game's order into the parameters for the channel's payment. Both go
 * through HttpHelper.post, so each listener is called later on the main thread with the object its
 * Converter built.
 */
package com.drametor.gamesdk.channel.jygame.net;

import com.drametor.gamesdk.channel.jygame.bean.JYGameCreateOrderResult;
import com.drametor.gamesdk.common.bean.LoginResult;
import com.drametor.gamesdk.common.bean.PayOrderBean;
import com.drametor.gamesdk.common.cache.SharePreferencesCache;
import com.drametor.gamesdk.common.interfaces.CallBackListener;
import com.drametor.gamesdk.common.net.HttpHelper;

import org.json.JSONObject;

/**
 * 九游渠道的我方服务器请求
 */
public class JYGameModel {

    /**
     * 我方登录：用九游的 sid 换取我方 token，并保存 token
     */
    public void loadLogin(String sid, CallBackListener<LoginResult> listener) {
        HttpHelper.post("/login", new HttpHelper.Converter<LoginResult>(listener) {
            @Override
            public LoginResult convert(JSONObject data) {
                LoginResult loginResult = new LoginResult(data);
                // The token is saved on the main thread before the listener sees the result, so
                // getToken already returns it inside onSuccess. SharePreferencesCache.init must
                // have run first, as AccountModule.login does.
                SharePreferencesCache.saveToken(loginResult.getToken());
                return loginResult;
            }
        }, "sid", sid);
    }

    /**
     * 我方下单，结果用于九游支付
     */
    public void loadCreateOrder(String token, PayOrderBean payOrderBean, CallBackListener<JYGameCreateOrderResult> listener) {
        // payOrderBean's getters run on the calling thread before the request starts, so it must
        // not be null. Its null fields are sent as empty values.
        HttpHelper.post("/order/create", new HttpHelper.Converter<JYGameCreateOrderResult>(listener) {
            @Override
            public JYGameCreateOrderResult convert(JSONObject data) {
                return new JYGameCreateOrderResult(data);
            }
        }, "token", token, "orderId", payOrderBean.getOrderId(), "amount", payOrderBean.getAmount(),
                "productName", payOrderBean.getProductName());
    }
}
