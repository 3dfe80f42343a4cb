/*
 * Process-wide singleton flag. It is volatile, so a value set on one thread is seen by reads on
 * any other without locking.
 */
package com.drametor.gamesdk.common.cache;

/**
 * 内存缓存：初始化完成前的登录请求
 */
public class MemoryCache {

    private static final MemoryCache INSTANCE = new MemoryCache();

    private volatile boolean mWantLogin;

    public static MemoryCache getInstance() {
        return INSTANCE;
    }

    public boolean isWantLogin() {
        return mWantLogin;
    }

    public void setWantLogin(boolean wantLogin) {
        mWantLogin = wantLogin;
    }
}
