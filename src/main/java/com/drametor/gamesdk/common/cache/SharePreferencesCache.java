/*
 * Keeps our login token in the app's private preferences file. init keeps only the application
 * context, so no activity is held. init must run before saveToken; until then getToken gives an
 * empty string.
 */
package com.drametor.gamesdk.common.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的我方登录 token，context 由 AccountModule 登录时传入
 */
public class SharePreferencesCache {

    private static final String KEY_TOKEN = "token";

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static SharedPreferences preferences() {
        return sContext.getSharedPreferences("drametor_gamesdk", Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return sContext == null ? "" : preferences().getString(KEY_TOKEN, "");
    }

    public static void saveToken(String token) {
        // apply updates the in-memory copy at once and writes to disk later, so a getToken right
        // after this call sees the new token.
        preferences().edit().putString(KEY_TOKEN, token).apply();
    }
}
