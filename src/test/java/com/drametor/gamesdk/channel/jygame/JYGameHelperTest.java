/*
 * Plays the game's calls and the SDK's events (through mSdk.sendEvent) against a live test server.
 * It then checks mGot, toasts, the loading dialog, the saved token, and what is handed back to the
 * SDK. Each count passed to waitFor is exact, so a surplus callback also fails a test.
 */
package com.drametor.gamesdk.channel.jygame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import cn.gundam.sdk.shell.param.SDKParams;

import com.drametor.gamesdk.common.bean.LoginResult;
import com.drametor.gamesdk.common.cache.SharePreferencesCache;
import com.drametor.gamesdk.module.account.AccountModule;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.List;

public class JYGameHelperTest extends JYGameHelperTestBase {

    /**
     * Leaves the init result at index 0 of mGot and the login result at index 1.
     */
    private LoginResult initAndLogin() throws InterruptedException {
        mHelper.init(mActivity, mInitListener);
        AccountModule.getInstance().login(mActivity, mLoginListener);
        waitFor(mGot, 2);
        return (LoginResult) mGot.get(1);
    }

    @Test
    public void initReachesOnSuccess() throws Exception {
        mHelper.init(mActivity, mInitListener);
        waitFor(mGot, 1);
        assertEquals("", mGot.get(0));
    }

    @Test
    public void initErrors() throws Exception {
        // Three failures in turn, each logged as code and message: no activity, no game id in the
        // manifest, and -1, which UCGameSdk.initSdk refuses because it is not above 0. The
        // missing-id toast is checked with no wait, so it must be shown synchronously.
        mHelper.init(null, mInitListener);
        setGameId(null);
        mHelper.init(mActivity, mInitListener);
        assertEquals("请配置九游的gameId", ShadowToast.getTextOfLatestToast());
        setGameId(-1);
        mHelper.init(mActivity, mInitListener);
        waitFor(mGot, 3);
        assertEquals(List.of("-1 activity null", "-1 未配置九游的gameId", "1 gameId无效"), mGot);
    }

    @Test
    public void loginGivesOurTokenAndAccount() throws Exception {
        LoginResult first = initAndLogin();
        // Our login must have stored the same token it returned, and a channel account id must be
        // set.
        assertEquals(first.getToken(), SharePreferencesCache.getToken());
        assertFalse(first.getJiuYouAccountId().isEmpty());
    }

    @Test
    public void loginCases() throws Exception {
        // Asked before init: waits behind the loading dialog, runs once init succeeds.
        AccountModule.getInstance().login(mActivity, mLoginListener);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mHelper.init(mActivity, mInitListener);
        // Two entries are expected, from init and from the deferred login, and the dialog must be
        // gone by then.
        waitFor(mGot, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mGot.get(1) instanceof LoginResult);
        // Our server refuses an empty sid.
        mSdk.sendEvent(4, "");
        // The refusal reaches the login listener's two-argument onFailure as code and message, and
        // the message is also toasted.
        waitFor(mGot, 3);
        assertEquals("1001 sid为空", mGot.get(2));
        assertEquals("sid为空", ShadowToast.getTextOfLatestToast());
        mSdk.sendEvent(5, "网络错误");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payPaid() throws Exception {
        initAndLogin();
        // With the player paying, UCGameSdk posts the paid notice to our server before closing the
        // pay page, so the outcome must be paid.
        mSdk.setPlayerPays(true);
        mHelper.pay(mActivity, order(), mPayCallBack);
        waitFor(mGot, 3);
        assertEquals("paid", mGot.get(2));
    }

    @Test
    public void payCases() throws Exception {
        initAndLogin();
        // By default the player closes the pay page without paying.
        mHelper.pay(mActivity, order(), mPayCallBack);
        waitFor(mGot, 3);
        assertEquals("unpaid", mGot.get(2));
        // A null order, followed by event 8 without order info, must add exactly one entry.
        mHelper.pay(mActivity, null, mPayCallBack);
        mSdk.sendEvent(8, null);
        waitFor(mGot, 4);
        // A new server does not know the saved token.
        mServer.stop();
        startServer();
        // Toasts are counted so that waitFor can wait for exactly one new toast, the server's
        // refusal.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        int toastCount = toasts.size();
        mHelper.pay(mActivity, order(), mPayCallBack);
        waitFor(toasts, toastCount + 1);
        assertEquals("token无效", ShadowToast.getTextOfLatestToast());
        // The refusal must close the loading dialog. The final waitFor checks that no further
        // entry reached mGot.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitFor(mGot, 4);
    }

    @Test
    public void switchAskedByGame() throws Exception {
        LoginResult first = initAndLogin();
        mHelper.switchAccountLogin(mActivity);
        waitFor(mGot, 3);
        // switchAccountLogin must deliver a third entry: a LoginResult for a different channel
        // account.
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
        // The login outcome must also go back to the SDK through switchAccountCallback, together
        // with the sid it arrived with.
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
        // An empty sid is ignored: nothing reaches mGot, and switchAccountCallback is not called
        // again, so the same params object remains.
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
        // This security manager turns System.exit into a SecurityException that carries the
        // status, so the test survives the exit and can check that the status was 0. The empty
        // checkPermission allows everything else, including removing the manager in finally.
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
        // Index 2 follows init and login. exit must also finish the activity and send the quit
        // report with the login token.
        assertEquals("exit 0", mGot.get(2));
        assertTrue(mActivity.isFinishing());
        waitFor(mServer.getQuits(), 1);
        assertEquals(loginResult.getToken(), mServer.getQuits().get(0));
    }
}
