/*
 * Reads the game id that the game sets as manifest meta-data.
 */
package com.drametor.gamesdk.channel.jygame;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class JYGameConstant {

    /**
     * 游戏在 AndroidManifest.xml 的 application 下配置：
     * &lt;meta-data android:name="JY_GAME_ID" android:value="123456"/&gt;
     */
    public static final String META_GAME_ID = "JY_GAME_ID";

    /**
     * @return 九游的 gameId，未配置时为 0
     */
    public static int getJyGameId(Activity activity) {
        try {
            // GET_META_DATA is needed for metaData to be filled. A missing bundle, a missing key,
            // a value that is not an int, or a package that cannot be found all give 0. A
            // configured negative such as -1 comes back unchanged.
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt(META_GAME_ID, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
