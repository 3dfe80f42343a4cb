/*
 * Our login reply: the token for later requests, and the channel account id read from the
 * accountId key. Missing keys become empty strings.
 */
package com.drametor.gamesdk.common.bean;

import org.json.JSONObject;

/**
 * 我方登录结果
 */
public class LoginResult {

    private final String token;
    private final String jiuYouAccountId;

    public LoginResult(JSONObject data) {
        token = data.optString("token");
        jiuYouAccountId = data.optString("accountId");
    }

    public String getToken() {
        return token;
    }

    public String getJiuYouAccountId() {
        return jiuYouAccountId;
    }
}
