/*
 * Reports that the player quits by posting the token to our server's /quit. The listener receives
 * the reply's data object unchanged, or an empty object, on the main thread.
 */
package com.drametor.gamesdk.module.data_log;

import com.drametor.gamesdk.common.interfaces.CallBackListener;
import com.drametor.gamesdk.common.net.HttpHelper;

import org.json.JSONObject;

public class DataLogModule {

    private static final DataLogModule INSTANCE = new DataLogModule();

    public static DataLogModule getInstance() {
        return INSTANCE;
    }

    /**
     * 上报退出游戏
     */
    public void reportQuit(String token, CallBackListener<Object> listener) {
        HttpHelper.post("/quit", new HttpHelper.Converter<Object>(listener) {
            @Override
            public Object convert(JSONObject data) {
                return data;
            }
        }, "token", token);
    }
}
