package com.drametor.gamesdk.channel.jygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.drametor.gamesdk.common.bean.LoginResult;
import com.drametor.gamesdk.common.bean.PayOrderBean;
import com.drametor.gamesdk.common.cache.SharePreferencesCache;
import com.drametor.gamesdk.common.interfaces.CallBackListener;
import com.drametor.gamesdk.module.account.AccountModule;
import com.drametor.server.GameServer;
import com.drametor.ywsdk.callback.PayStatusCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JYGameHelperTest {

    private final UCGameSdk mSdk = UCGameSdk.defaultSdk();
    private final List<Object> mGot = new ArrayList<>();
    private final CallBackListener<Object> mListener = new CallBackListener<Object>() {
        @Override
        public void onSuccess(Object o) {
            mGot.add(o);
        }

        @Override
        public void onFailure(int errorCode, String msg) {
            mGot.add(errorCode + " " + msg);
        }
    };
    private final PayStatusCallBack mPayCallBack = new PayStatusCallBack() {
        @Override
        public void paySuccessful() {
            mGot.add("paid");
        }

        @Override
        public void payFailed() {
            mGot.add("unpaid");
        }
    };
    private GameServer mServer;
    private Activity mActivity;
    private JYGameHelper mHelper;

    @Before
    public void setUp() throws Exception {
        startServer();
        // The singletons live on from test to test: each test gets a new helper, the old one unregistered.
        Field instance = JYGameHelper.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((JYGameHelper) instance.get(null)).onDestroy(null);
        instance.set(null, null);
        mHelper = JYGameHelper.getInstance();
        mSdk.setPlayerPays(false);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        setGameId(1001);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private void startServer() throws Exception {
        mServer = GameServer.start(0);
        System.setProperty("drametor.server", mServer.getUrl());
    }

    private void setGameId(Integer gameId) {
        Bundle metaData = new Bundle();
        if (gameId != null) metaData.putInt(JYGameConstant.META_GAME_ID, gameId);
        shadowOf(mActivity.getPackageManager()).getInternalMutablePackageInfo(mActivity.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    private void waitFor(Collection<?> collection, int size) throws InterruptedException {
        for (int i = 0; i < 100 && collection.size() < size; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size, collection.size());
    }

    @SuppressWarnings("unchecked")
    private LoginResult initAndLogin() throws InterruptedException {
        mHelper.init(mActivity, mListener);
        AccountModule.getInstance().login(mActivity, (CallBackListener<LoginResult>) (CallBackListener<?>) mListener);
        waitFor(mGot, 2);
        return (LoginResult) mGot.get(1);
    }

    private PayOrderBean order() {
        PayOrderBean order = new PayOrderBean();
        order.setOrderId("game-1");
        order.setAmount("6.00");
        order.setProductName("60钻石");
        return order;
    }

    @Test
    public void initReachesOnSuccess() throws Exception {
        mHelper.init(mActivity, mListener);
        waitFor(mGot, 1);
        assertEquals("", mGot.get(0));
    }

    @Test
    public void initErrors() throws Exception {
        mHelper.init(null, mListener);
        setGameId(null);
        mHelper.init(mActivity, mListener);
        assertEquals("请配置九游的gameId", ShadowToast.getTextOfLatestToast());
        setGameId(-1);
        mHelper.init(mActivity, mListener);
        waitFor(mGot, 3);
        assertEquals(List.of("-1 activity null", "-1 未配置九游的gameId", "1 gameId无效"), mGot);
    }

    @Test
    public void loginGivesOurTokenAndAccount() throws Exception {
        LoginResult first = initAndLogin();
        assertEquals(first.getToken(), SharePreferencesCache.getToken());
        assertFalse(first.getJiuYouAccountId().isEmpty());
        mHelper.login(mActivity);
        waitFor(mGot, 3);
        assertNotEquals(first.getJiuYouAccountId(), ((LoginResult) mGot.get(2)).getJiuYouAccountId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginCases() throws Exception {
        // Asked before init: waits behind the loading dialog, runs once init succeeds.
        AccountModule.getInstance().login(mActivity, (CallBackListener<LoginResult>) (CallBackListener<?>) mListener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mHelper.init(mActivity, mListener);
        waitFor(mGot, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mGot.get(1) instanceof LoginResult);
        // Our server refuses an empty sid.
        mSdk.sendEvent(4, "");
        waitFor(mGot, 3);
        assertEquals("1001 sid为空", mGot.get(2));
        assertEquals("sid为空", ShadowToast.getTextOfLatestToast());
        mSdk.sendEvent(5, "网络错误");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPaid() throws Exception {
        initAndLogin();
        mSdk.setPlayerPays(true);
        mHelper.pay(mActivity, order(), mPayCallBack);
        waitFor(mGot, 3);
        assertEquals("paid", mGot.get(2));
    }

    @Test
    public void payCases() throws Exception {
        initAndLogin();
        mHelper.pay(mActivity, order(), mPayCallBack);
        waitFor(mGot, 3);
        assertEquals("unpaid", mGot.get(2));
        mHelper.pay(mActivity, null, mPayCallBack);
        waitFor(mGot, 3);
        // A new server does not know the saved token.
        mServer.stop();
        startServer();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int toastCount = toasts.size();
        mHelper.pay(mActivity, order(), mPayCallBack);
        waitFor(toasts, toastCount + 1);
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(mGot, 3);
    }

    @Test
    public void switchAskedByGame() throws Exception {
        LoginResult first = initAndLogin();
        mHelper.switchAccountLogin(mActivity);
        waitFor(mGot, 3);
        assertNotEquals(first.getJiuYouAccountId(), ((LoginResult) mGot.get(2)).getJiuYouAccountId());
        mSdk.sendEvent(14, null);
        assertEquals("退出账号失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchAskedBySdk() throws Exception {
        initAndLogin();
        mSdk.sendEvent(23, "sid-switched");
        waitFor(mGot, 3);
        SDKParams params = mSdk.getSwitchAccountParams();
        String accountId = ((LoginResult) mGot.get(2)).getJiuYouAccountId();
        assertEquals(true, params.get("success"));
        assertEquals("sid-switched", params.get("sid"));
        assertEquals(accountId, params.get("account_id"));
        // The request is taken once: the next login goes to the SDK again.
        mHelper.login(mActivity);
        waitFor(mGot, 4);
        assertNotEquals(accountId, ((LoginResult) mGot.get(3)).getJiuYouAccountId());
    }

    @Test
    public void switchAskedBySdkCases() throws Exception {
        initAndLogin();
        SDKParams before = mSdk.getSwitchAccountParams();
        mSdk.sendEvent(23, "");
        waitFor(mGot, 2);
        assertTrue(before == mSdk.getSwitchAccountParams());
        // Our server refuses a blank sid: the SDK is told, and a full login follows.
        mSdk.sendEvent(23, " ");
        waitFor(mGot, 3);
        assertEquals(false, mSdk.getSwitchAccountParams().get("success"));
        assertEquals("", mSdk.getSwitchAccountParams().get("account_id"));
        assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(mGot.get(2) instanceof LoginResult);
    }

    @Test
    public void exitReportsQuitAndEnds() throws Exception {
        LoginResult loginResult = initAndLogin();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            mHelper.exit(mActivity);
            mGot.add("no exit");
        } catch (SecurityException e) {
            mGot.add(e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", mGot.get(2));
        assertTrue(mActivity.isFinishing());
        waitFor(mServer.getQuits(), 1);
        assertEquals(loginResult.getToken(), mServer.getQuits().get(0));
    }
}
