/*
 * Runs the game's calls in order and waits after each one until mGot holds exactly its results.
 * Init and login give 2 entries, pay adds a third, and the account switch a fourth.
 */
package com.drametor.gamesdk.channel.jygame;

import com.drametor.gamesdk.module.account.AccountModule;

import org.junit.Test;

/**
 * 示例：游戏的调用，mvn -B test -Dtest=JYGameExample 运行。支付替身答未支付；exit 会结束进程，不调用。
 */
public class JYGameExample extends JYGameHelperTestBase {

    @Test
    public void run() throws Exception {
        JYGameHelper.getInstance().init(mActivity, mInitListener);
        AccountModule.getInstance().login(mActivity, mLoginListener);
        waitFor(mGot, 2);
        JYGameHelper.getInstance().pay(mActivity, order(), mPayCallBack);
        waitFor(mGot, 3);
        JYGameHelper.getInstance().switchAccountLogin(mActivity);
        waitFor(mGot, 4);
    }
}
