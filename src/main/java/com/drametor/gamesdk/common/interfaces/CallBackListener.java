/*
 * Result callback. A failure is dropped unless the onFailure form that is actually called is
 * overridden.
 */
package com.drametor.gamesdk.common.interfaces;

/**
 * 通用回调：onSuccess 必须实现，两种 onFailure 按需覆写
 */
public abstract class CallBackListener<T> {

    public abstract void onSuccess(T t);

    public void onFailure(int errorCode, int internalErrorCode, String msg) {
    }

    public void onFailure(int errorCode, String msg) {
    }
}
