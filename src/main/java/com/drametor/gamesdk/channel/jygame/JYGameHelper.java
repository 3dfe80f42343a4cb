/*
 * Bridges this game SDK's account, payment and exit calls to the UCGameSdk channel SDK through one
 * lazily created singleton. Public calls such as init, login, pay and exit switch to the UI
 * thread, remember the calling Activity in mActivity and forward to mUcGameSdk. Results come back
 * later through the subscriber methods of mSDKEventReceiver. init must run first because it
 * registers that receiver, and a login made before the init-success event is only recorded in
 * MemoryCache so the success handler can replay it. Channel login and payment results are then
 * confirmed with our own server through JYGameModel and PayModule, and passed on to
 * AccountModule's login listener or the stored PayStatusCallBack.
 */
package com.drametor.gamesdk.channel.jygame;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.drametor.gamesdk.channel.jygame.bean.JYGameCreateOrderResult;
import com.drametor.gamesdk.channel.jygame.net.JYGameModel;
import com.drametor.gamesdk.common.bean.LoginResult;
import com.drametor.gamesdk.common.bean.OrderStatusResult;
import com.drametor.gamesdk.common.bean.PayOrderBean;
import com.drametor.gamesdk.common.cache.MemoryCache;
import com.drametor.gamesdk.common.cache.SharePreferencesCache;
import com.drametor.gamesdk.common.interfaces.CallBackListener;
import com.drametor.gamesdk.common.utils.DialogManagePool;
import com.drametor.gamesdk.common.utils.LogUtil;
import com.drametor.gamesdk.common.utils.ToastUtil;
import com.drametor.gamesdk.module.account.AccountModule;
import com.drametor.gamesdk.module.data_log.DataLogModule;
import com.drametor.gamesdk.module.pay.PayModule;
import com.drametor.ywsdk.callback.PayStatusCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 九游官方SDK
 */

public class JYGameHelper {

    /**
     * Tag for every line written by logD and logE.
     */
    private static final String TAG = "YW_JYGAME";

    /**
     * Set only by the init-success handler; login reads it to choose between calling the SDK and
     * deferring the request.
     */
    private boolean mInitSuccess = false;

    /**
     * Last Activity passed to a public call. The event handlers reuse it because the SDK events
     * they receive carry no Activity.
     */
    private Activity mActivity;

    private final UCGameSdk mUcGameSdk;

    /**
     * Set together by the account-switch handler. The next login call consumes them once: it runs
     * switchRequestOwnLogin with the stored sid and then clears the flag.
     */
    private String mAccountSwitchRequestSid;
    private boolean mIsAccountSwitchRequest;

    private final JYGameModel mJYGameModel;

    /**
     * Kept from init so the asynchronous init handlers can report to the caller.
     */
    private CallBackListener mInitCallbackListener;

    /**
     * Replaced on each pay call; checkOrder reports to it once the order status is fetched.
     */
    private PayStatusCallBack mPayStatusCallBack;

    /**
     * Creates the server model and takes the shared UCGameSdk instance; callers normally go
     * through getInstance.
     */
    public JYGameHelper() {
        mJYGameModel = new JYGameModel();
        mUcGameSdk = UCGameSdk.defaultSdk();
    }

    /**
     * Asks our server for the status of the given order, using the cached token. A pay status of
     * exactly 1 is reported as paySuccessful and any other value as payFailed. Nothing is reported
     * when no callback has been stored or when the request fails.
     */
    private void checkOrder(PayOrderBean payOrderBean) {
        String token = SharePreferencesCache.getToken();
        PayModule.getInstance().loadCheckingOrder(token, payOrderBean, new CallBackListener<OrderStatusResult>() {
            @Override
            public void onSuccess(OrderStatusResult orderStatusResult) {
                if (mPayStatusCallBack != null) {
                    if (orderStatusResult.getPayStatus() == 1) {
                        mPayStatusCallBack.paySuccessful();
                    } else {
                        mPayStatusCallBack.payFailed();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, int internalErrorCode, String msg) {

            }
        });
    }

    /**
     * Builds a log string from the order's id, amount, pay way and pay way name, each as
     * 'name':'value' with no separator between pairs, e.g. 'orderId':'A1''orderAmount':'6'... A
     * null order gives an empty builder.
     */
    private StringBuilder dumpOrderInfo(OrderInfo orderInfo) {
        StringBuilder sb = new StringBuilder();

        if (orderInfo != null) {
            sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
            sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
            sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
            sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
        }

        return sb;
    }

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed helper.
     */
    private volatile static JYGameHelper INSTANCE;
    public static JYGameHelper getInstance() {
        if (INSTANCE == null)
            // 多并发下安全可靠的单例模式
            synchronized (JYGameHelper.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (INSTANCE == null)
                    INSTANCE = new JYGameHelper();
            }
        return INSTANCE;
    }

    private void logD(String msg, Object...args) {
        LogUtil.dTag(TAG, "九游: " + msg, args);
    }

    private void logE(String msg, Object... args) {
        LogUtil.eTag(TAG, "九游: " + msg, args);
    }

    /**
     * Exchanges the sid from a successful channel login for our own login result. On success it
     * dismisses the loading dialog and passes the result to AccountModule's login listener. On
     * failure it does the same with internalErrorCode and the message, and also shows the message
     * as a toast.
     */
    private void ownLogin(final Activity activity, String sid) {
        logD("我方登录 sid = " + sid);

        // Returns before any server call if no public call has recorded an Activity yet.
        if (mActivity == null) return;

        mJYGameModel.loadLogin(sid, new CallBackListener<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                logD("我方登录成功");
                DialogManagePool.getInstance().dismissLoadingDialog();
                CallBackListener<LoginResult> loginResultCallBackListener = AccountModule.getInstance().getLoginResultCallBackListener();
                loginResultCallBackListener.onSuccess(loginResult);
            }

            @Override
            public void onFailure(int errorCode, int internalErrorCode, String msg) {
                // An empty message becomes "null!" so the log line and the toast are never blank.
                if (TextUtils.isEmpty(msg)) msg = "null!";
                logE("我方登录失败: " + msg);
                DialogManagePool.getInstance().dismissLoadingDialog();
                AccountModule.getInstance().getLoginResultCallBackListener().onFailure(internalErrorCode, msg);
                ToastUtil.show(activity, msg);
            }

        });
    }

    /**
     * 该方法仅为切换账号请求时的登录，否则不要使用该方法
     */
    private void switchRequestOwnLogin(final Activity activity, final String sid) {
        logD("九游切换账号请求 我方登录 sid = " + sid);

        if (mActivity == null) return;

        // Shown here and dismissed in both server callbacks on the UI thread.
        DialogManagePool.getInstance().showLoadingDialog(activity);

        mJYGameModel.loadLogin(sid, new CallBackListener<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                logD("九游切换账号请求 我方登录成功 accountId = " + loginResult.getJiuYouAccountId());

                // The rest runs through runOnUiThread because it dismisses a dialog and calls into
                // the SDK.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManagePool.getInstance().dismissLoadingDialog();

                        try {
                            // An empty account id is turned into an exception, so it ends in the
                            // same catch path as an SDK error and restarts the login through the
                            // public login method.
                            if (TextUtils.isEmpty(loginResult.getJiuYouAccountId())) {
                                throw new RuntimeException("没有获取到accountId");
                            }

                            // Tells the SDK the switch succeeded, passing the same sid and our
                            // account id, and only then reports the login to AccountModule.
                            SDKParams params = new SDKParams();
                            params.put("success", true);
                            params.put("sid", sid);
                            params.put("account_id", loginResult.getJiuYouAccountId());
                            UCGameSdk.defaultSdk().switchAccountCallback(activity, params);

                            CallBackListener<LoginResult> loginResultCallBackListener = AccountModule.getInstance().getLoginResultCallBackListener();
                            loginResultCallBackListener.onSuccess(loginResult);
                        } catch (Exception e) {
                            logE("九游切换账号请求 我方登录成功 异常: " + e.getMessage());

                            JYGameHelper.this.login(activity);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, int internalErrorCode, String msg) {
                if (TextUtils.isEmpty(msg)) msg = "null!";
                logE("九游切换账号请求 我方登录失败: " + msg);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManagePool.getInstance().dismissLoadingDialog();
                        try {
                            // Reports a failed switch with an empty account id and asks the player
                            // to log in again. Any exception from the SDK call also ends in login,
                            // so the player is never left without a login attempt.
                            SDKParams params = new SDKParams();
                            params.put("success", false);
                            params.put("sid", sid);
                            params.put("account_id", "");
                            UCGameSdk.defaultSdk().switchAccountCallback(activity, params);

                            ToastUtil.show(activity, "登录失败，请重新登录");

                            JYGameHelper.this.login(activity);
                        } catch (Exception e) {
                            JYGameHelper.this.login(activity);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the SDK exit flow on the UI thread. Exceptions for a missing Activity or an
     * uninitialised SDK are only printed, so the caller gets no signal from this method.
     */
    public void exit(final Activity activity) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                try {
                    mUcGameSdk.exit(activity, null);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                } catch (AliNotInitException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the Activity and the configured game id before anything touches the SDK; either
     * failure reports -1 to the listener, when one is given, and returns. On the UI thread it then
     * stores the Activity and the listener, registers the event receiver before initSdk so the
     * init handlers can be reached, and starts initialisation in portrait orientation.
     */
    public void init(final Activity activity, final CallBackListener initCallbackListener) {
        logD("开始初始化");

        if (activity == null) {
            if (initCallbackListener != null) {
                initCallbackListener.onFailure(-1, "activity null");
            }
            return;
        }
        final int jyGameId = JYGameConstant.getJyGameId(activity);
        // A game id of 0 is treated as not configured.
        if (jyGameId == 0) {
            ToastUtil.show(activity, "请配置九游的gameId");
            if (initCallbackListener != null) {
                initCallbackListener.onFailure(-1, "未配置九游的gameId");
            }
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                mInitCallbackListener = initCallbackListener;
                mUcGameSdk.registerSDKEventReceiver(mSDKEventReceiver);

                ParamInfo gameParamInfo = new ParamInfo();
                gameParamInfo.setGameId(jyGameId);
                gameParamInfo.setOrientation(UCOrientation.PORTRAIT);
                SDKParams sdkParams = new SDKParams();
                sdkParams.put("gameParams", gameParamInfo);
                sdkParams.put("game_had_request_permission", false);
                try {
                    mUcGameSdk.initSdk(activity, sdkParams);
                } catch (AliLackActivityException e) {
                    e.printStackTrace();
                    if (initCallbackListener != null) {
                        // Only a missing-Activity exception reaches the listener here; an SDK-side
                        // failure arrives later through onInitFailed.
                        initCallbackListener.onFailure(-1, "未传⼊Activity");
                    }
                }
            }
        });
    }

    /**
     * Chooses between two flows. After an account-switch event it runs switchRequestOwnLogin with
     * the stored sid and mActivity rather than the passed Activity, then clears the flag so only
     * one login call consumes it. Otherwise it opens the SDK login on the UI thread, or defers it
     * until init succeeds.
     */
    public void login(final Activity activity) {
        if (activity == null) return;

        if (mIsAccountSwitchRequest) {
            switchRequestOwnLogin(mActivity, mAccountSwitchRequestSid);
            mIsAccountSwitchRequest = false;
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity = activity;

                    // 尚未初始化成功时先记录登录请求，待初始化成功后再弹出登录
                    if (!mInitSuccess) {
                        // The flag and the loading dialog are both picked up by onInitSucc, which
                        // clears the flag, dismisses the dialog and calls login again.
                        MemoryCache.getInstance().setWantLogin(true);
                        DialogManagePool.getInstance().showLoadingDialog(activity);
                    } else {
                        logD("调用九游登录");
                        try {
                            mUcGameSdk.login(activity, null);
                        } catch (AliLackActivityException | AliNotInitException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Left empty: this channel needs no work on activity results, and the hooks below onDestroy
     * are empty as well.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onCreate(Activity activity) {

    }

    /**
     * Unregisters the receiver that init registered, so SDK events stop reaching this helper.
     */
    public void onDestroy(Activity activity) {
        if (mUcGameSdk != null) {
            if (mSDKEventReceiver != null) {
                mUcGameSdk.unregisterSDKEventReceiver(mSDKEventReceiver);
            }
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    public void onPause(Activity activity) {

    }

    public void onReStart(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    /**
     * Creates our own order on the server first, then hands the returned parameters to sdkPay. A
     * null order is logged and dropped without calling the callback. The callback is stored before
     * the request so that onPayUserExit can later report the checked result to it.
     */
    public void pay(final Activity activity, final PayOrderBean payOrderBean, final PayStatusCallBack callBack) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recorded before the null check, so even a dropped pay call updates the Activity
                // used by the event handlers.
                mActivity = activity;

                if (payOrderBean == null) {
                    logE("调用支付 payOrderBean = null");
                    return;
                }

                mPayStatusCallBack = callBack;
                String token = SharePreferencesCache.getToken();
                DialogManagePool.getInstance().showLoadingDialog(activity);
                mJYGameModel.loadCreateOrder(token, payOrderBean, new CallBackListener<JYGameCreateOrderResult>() {
                    @Override
                    public void onSuccess(JYGameCreateOrderResult jyGameCreateOrderResult) {
                        DialogManagePool.getInstance().dismissLoadingDialog();
                        sdkPay(activity, jyGameCreateOrderResult);
                    }

                    @Override
                    public void onFailure(int errorCode, int internalErrorCode, String msg) {
                        // A failed server order dismisses the dialog and shows the message as a
                        // toast; the stored callback is not called.
                        if (TextUtils.isEmpty(msg)) msg = "null!";
                        logE("创建我方订单失败 " + msg);
                        DialogManagePool.getInstance().dismissLoadingDialog();
                        ToastUtil.show(activity, msg);
                    }
                });
            }
        });

    }

    /**
     * 使用我方下单结果中的参数调用九游SDK支付
     */
    public void sdkPay(Activity activity,  JYGameCreateOrderResult createOrderResult) {
        logD("调用支付");
        try {
            SDKParams orderParams = new SDKParams();
            // Each value from our server order is passed to the SDK unchanged under the key the
            // pay call takes; exceptions are only printed.
            Map<String, Object> paramMap = new HashMap<String, Object>();

            paramMap.put("callbackInfo", createOrderResult.getCallbackInfo());
            paramMap.put("amount", createOrderResult.getAmount());
            paramMap.put("notifyUrl", createOrderResult.getNotifyUrl());
            paramMap.put("cpOrderId", createOrderResult.getCpOrderId());
            paramMap.put("accountId", createOrderResult.getAccountId());
            paramMap.put("signType", createOrderResult.getSignType());
            paramMap.put("sign", createOrderResult.getSign());

            orderParams.putAll(paramMap);

            mUcGameSdk.pay(activity, orderParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an SDK logout; the switch itself continues in onLogoutSucc, which calls
     * AccountModule.switchAccount.
     */
    public void switchAccountLogin(Activity activity) {
        try {
            mUcGameSdk.logout(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for this channel; role data is not forwarded to the SDK.
     */
    public void updateRoleInfo(Activity activity, String roleId, String roleName, String zoneId, String zoneName, int roleLevel) {

    }

    /**
     * Subscriber whose annotated private methods receive SDK events by event id once init
     * registers it; onDestroy unregisters it. The handlers rely on mActivity having been set by an
     * earlier public call.
     */
    public SDKEventReceiver mSDKEventReceiver = new SDKEventReceiver() {
        /**
         * 收到SDK切换账号事件时，记录sid并切换到登录界面
         */
        @Subscribe(event = 23)
        private void onAccountSwitchRequest(String sid) {
            logD("SDK切换账号事件");
            // An empty sid is ignored, so no switch-request login is armed.
            if (!TextUtils.isEmpty(sid)) {
                mAccountSwitchRequestSid = sid;
                // The flag is set on the UI thread before AccountModule.switchAccount, so that a
                // following login call picks up the stored sid.
                mActivity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        mIsAccountSwitchRequest = true;
                        AccountModule.getInstance().switchAccount();
                    }
                });
            }
        }

        /**
         * 退出游戏：上报退出后结束界面并结束进程
         */
        @Subscribe(event = 15)
        private void onExit(String msg) {
            logD("退出游戏 " + msg);

            // 上报角色退出
            DataLogModule.getInstance().reportQuit(SharePreferencesCache.getToken(), new CallBackListener<Object>() {
                @Override
                public void onSuccess(Object o) {
                }
            });

            // The Activity is finished first, then System.exit and killProcess end the process.
            if (mActivity != null) {
                mActivity.finish();
            }
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String msg) {
            logE("取消退出游戏");
        }

        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            logE("初始化失败");

            // Reports code 1 with the SDK's message to the listener saved by init.
            if (mInitCallbackListener != null) {
                mInitCallbackListener.onFailure(1, msg);
            }
        }

        @Subscribe(event = 1)
        private void onInitSucc() {
            logD( "初始化成功");

            // Set before the deferred login is replayed, so the login call below reaches the SDK
            // instead of being deferred again.
            mInitSuccess = true;
            if (MemoryCache.getInstance().isWantLogin()) {
                MemoryCache.getInstance().setWantLogin(false);
                LogUtil.d("初始化成功 重新弹出登录弹窗");
                DialogManagePool.getInstance().dismissLoadingDialog();

                // 弹出登录弹窗
                login(mActivity);
            }

            if (mInitCallbackListener != null) {
                // The init listener receives an empty string as its success value.
                mInitCallbackListener.onSuccess("");
            }
        }

        @Subscribe(event = 5)
        private void onLoginFailed(String msg) {
            logE("登录失败 " + msg);
            ToastUtil.show(mActivity, msg);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(String sid) {
            logD("登录成功 sid = " + sid);
            // Hands the sid to our own server login through ownLogin.
            ownLogin(mActivity, sid);
        }

        @Subscribe(event = 14)
        private void onLogoutFailed() {
            logE("退出账号失败");
            ToastUtil.show(mActivity, "退出账号失败");
        }

        /**
         * 退出账号成功后，切换到我方登录流程
         */
        @Subscribe(event = 13)
        private void onLogoutSucc() {
            logD("退出账号成功");

            // Continues the logout started by switchAccountLogin by handing control to
            // AccountModule.
            AccountModule.getInstance().switchAccount();
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {
            // Only logged; the order is checked with our server later, when the pay page closes.
            StringBuilder sb = dumpOrderInfo(orderInfo);
            logD("创建订单成功 " + sb);
        }

        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            StringBuilder sb = dumpOrderInfo(orderInfo);
            logD("页面关闭 " + sb);

            // The page-close event is where the real payment result is fetched: the SDK order id,
            // or null when no order info came, is wrapped in a PayOrderBean, and checkOrder
            // reports to the callback stored by pay.
            PayOrderBean payOrderBean = new PayOrderBean();
            payOrderBean.setOrderId(orderInfo == null ? null : orderInfo.getOrderId());
            checkOrder(payOrderBean);
        }
    };

}
