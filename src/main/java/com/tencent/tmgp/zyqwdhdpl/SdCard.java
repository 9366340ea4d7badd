package com.tencent.tmgp.zyqwdhdpl;

import android.content.Context;

/**
 * 本地永久存储（登录状态等），保存在应用的 SharedPreferences 里，重启后仍在
 */
public class SdCard {

    private static final String FILE_NAME = "sdcard";

    /**
     * A key that was never written reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply saves to disk asynchronously, but getBoolean sees the new value at once.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
