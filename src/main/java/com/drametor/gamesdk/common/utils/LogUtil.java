/*
 * Thin wrapper over android.util.Log. TAG is used only by d; dTag and eTag take the caller's tag.
 */
package com.drametor.gamesdk.common.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "YW_SDK";

    public static void dTag(String tag, String msg, Object... args) {
        Log.d(tag, format(msg, args));
    }

    public static void eTag(String tag, String msg, Object... args) {
        Log.e(tag, format(msg, args));
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    private static String format(String msg, Object... args) {
        // Formatting only when args are given lets a message containing % be logged as it is.
        return args.length == 0 ? msg : String.format(msg, args);
    }
}
