/*
 * Shared fixture for the helper tests and the example. Each test gets a fresh JYGameHelper, a new
 * server whose address HttpHelper reads, a Robolectric activity with game id 123456 in its
 * manifest data, and listeners that append every result to mGot in arrival order.
 */
package com.drametor.gamesdk.channel.jygame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.drametor.gamesdk.common.bean.LoginResult;
import com.drametor.gamesdk.common.bean.PayOrderBean;
import com.drametor.gamesdk.common.interfaces.CallBackListener;
import com.drametor.server.GameServer;
import com.drametor.ywsdk.callback.PayStatusCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** For the tests and the example: our server, an Activity with a game id, logging listeners. */
@RunWith(RobolectricTestRunner.class)
public abstract class JYGameHelperTestBase {

    /**
     * mSdk is a process-wide singleton, so its state, such as setPlayerPays, is reset in setUp.
     */
    final UCGameSdk mSdk = UCGameSdk.defaultSdk();
    /**
     * Every init, login and pay outcome, in arrival order. LoginResult objects are kept as they
     * are; failures are kept as "code msg" text.
     */
    final List<Object> mGot = new ArrayList<>();
    final CallBackListener<Object> mInitListener = listener("init");
    final CallBackListener<LoginResult> mLoginListener = listener("login");
    final PayStatusCallBack mPayCallBack = new PayStatusCallBack() {
        @Override
        public void paySuccessful() {
            got("pay", "paid");
        }

        @Override
        public void payFailed() {
            got("pay", "unpaid");
        }
    };
    GameServer mServer;
    Activity mActivity;
    JYGameHelper mHelper;

    @Before
    public void setUp() throws Exception {
        startServer();
        // The singletons live on from test to test: each test gets a new helper, the old one unregistered.
        Field instance = JYGameHelper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((JYGameHelper) instance.get(null)).onDestroy(null);
        // Clearing the field makes getInstance build a new helper on the next line.
        instance.set(null, null);
        mHelper = JYGameHelper.getInstance();
        mSdk.setPlayerPays(false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        setGameId(123456);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    void startServer() throws Exception {
        mServer = GameServer.start(0);
        // HttpHelper reads this property on each request, so calling this in the middle of a test
        // sends later requests to the new server.
        System.setProperty("drametor.server", mServer.getUrl());
    }

    /** JY_GAME_ID in the game's manifest; null: none. */
    void setGameId(Integer gameId) {
        Bundle metaData = new Bundle();
        // With null the bundle stays empty, so JYGameConstant.getJyGameId returns 0.
        if (gameId != null) metaData.putInt(JYGameConstant.META_GAME_ID, gameId);
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    void waitFor(Collection<?> collection, int size) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s in all, idling the main looper each time so
        // that callbacks posted there, such as HttpHelper's, run. The extra 100 ms and idle let a
        // surplus item arrive, so the exact-size check also catches too many.
        for (int i = 0; i < 100 && collection.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, collection.size());
    }

    PayOrderBean order() {
        PayOrderBean order = new PayOrderBean();
        order.setOrderId("game-1");
        order.setAmount("6.00");
        order.setProductName("60钻石");
        return order;
    }

    /**
     * Only the two-argument onFailure is overridden, so a failure reaches mGot only when that form
     * is called.
     */
    private <T> CallBackListener<T> listener(final String name) {
        return new CallBackListener<T>() {
            @Override
            public void onSuccess(T t) {
                got(name + " onSuccess", t);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                got(name + " onFailure", errorCode + " " + msg);
            }
        };
    }

    private void got(String what, Object o) {
        // The raw object is added before o is replaced for printing, so tests can cast entries
        // back to LoginResult.
        mGot.add(o);
        if (o instanceof LoginResult) {
            LoginResult loginResult = (LoginResult) o;
            o = "token=" + loginResult.getToken() + " jiuYouAccountId=" + loginResult.getJiuYouAccountId();
        }
        System.out.println(what + " " + o);
    }
}
