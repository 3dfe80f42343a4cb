/*
 * Entry point for the game's login. It keeps the activity and listener from the latest login call
 * and passes the work to JYGameHelper. switchAccount reuses that activity, so before any login it
 * passes null.
 */
package com.drametor.gamesdk.module.account;

import android.app.Activity;

import com.drametor.gamesdk.channel.jygame.JYGameHelper;
import com.drametor.gamesdk.common.bean.LoginResult;
import com.drametor.gamesdk.common.cache.SharePreferencesCache;
import com.drametor.gamesdk.common.interfaces.CallBackListener;

public class AccountModule {

    private static final AccountModule INSTANCE = new AccountModule();

    private Activity mActivity;

    private CallBackListener<LoginResult> mLoginResultCallBackListener;

    public static AccountModule getInstance() {
        return INSTANCE;
    }

    /**
     * 游戏调用登录，结果回调给 listener
     */
    public void login(Activity activity, CallBackListener<LoginResult> listener) {
        mActivity = activity;
        mLoginResultCallBackListener = listener;
        // This runs before the channel login starts, so the token can be saved when our login
        // reply arrives.
        SharePreferencesCache.init(activity);
        JYGameHelper.getInstance().login(activity);
    }

    public CallBackListener<LoginResult> getLoginResultCallBackListener() {
        return mLoginResultCallBackListener;
    }

    /**
     * 切换账号：在登录时的 activity 上重新登录
     */
    public void switchAccount() {
        JYGameHelper.getInstance().login(mActivity);
    }
}
