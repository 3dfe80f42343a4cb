/*
 * Stand-in for the 9Game SDK (no registry serves it; a sign-in and billing service): only the members
 * this channel calls. sendEvent(N, arg) calls the receivers' methods marked @Subscribe(event = N);
 * it is public so a test can play the SDK's own screens.
 * As a billing stand-in the player closes the pay page unpaid, unless a test calls setPlayerPays(true).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {

    private static final UCGameSdk SDK = new UCGameSdk();

    private final List<SDKEventReceiver> mReceivers = new CopyOnWriteArrayList<>();
    private boolean mInited;
    private boolean mPlayerPays;
    private SDKParams mSwitchAccountParams;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!mReceivers.contains(receiver)) mReceivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        mReceivers.remove(receiver);
    }

    public void sendEvent(int event, Object arg) {
        for (SDKEventReceiver receiver : mReceivers) {
            for (Method method : receiver.getClass().getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) continue;
                method.setAccessible(true);
                try {
                    if (method.getParameterCount() == 0) method.invoke(receiver);
                    else method.invoke(receiver, arg);
                } catch (ReflectiveOperationException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e);
                }
            }
        }
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
        ParamInfo gameParams = (ParamInfo) params.get("gameParams");
        mInited = gameParams != null && gameParams.getGameId() > 0;
        if (mInited) sendEvent(1, null);
        else sendEvent(2, "gameId无效");
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        if (activity == null) throw new AliLackActivityException();
        if (!mInited) throw new AliNotInitException();
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        // Unlike the SDK, which shows its sign-in page, this stub raises event 4 at once with a
        // new random sid.
        sendEvent(4, "sid-" + UUID.randomUUID());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        sendEvent(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        sendEvent(15, "exit");
    }

    /** Only a test's own call sets the player to pay. */
    public void setPlayerPays(boolean playerPays) {
        mPlayerPays = playerPays;
    }

    public void pay(Activity activity, final SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        final boolean pays = mPlayerPays;
        final OrderInfo orderInfo = new OrderInfo("jy-" + UUID.randomUUID(), String.valueOf(params.get("amount")),
                pays ? 1 : 0, pays ? "stand-in" : "");
        sendEvent(7, orderInfo);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This stub posts the paid notice to notifyUrl from the device itself, whereas the
                // payment service sends that notice from its own servers.
                if (pays) notifyPaid(params, orderInfo);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendEvent(8, orderInfo);
                    }
                });
            }
        }).start();
    }

    /** Tells the game's server that the order is paid, as the payment service does. */
    private void notifyPaid(SDKParams params, OrderInfo orderInfo) {
        try {
            String body = "orderId=" + URLEncoder.encode(orderInfo.getOrderId(), "UTF-8")
                    + "&cpOrderId=" + URLEncoder.encode(String.valueOf(params.get("cpOrderId")), "UTF-8")
                    + "&amount=" + URLEncoder.encode(orderInfo.getOrderAmount(), "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL((String) params.get("notifyUrl")).openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
            connection.getInputStream().readAllBytes();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void switchAccountCallback(Activity activity, SDKParams params) {
        mSwitchAccountParams = params;
    }

    public SDKParams getSwitchAccountParams() {
        return mSwitchAccountParams;
    }
}
