package com.tencent.ysdk.shell.module;

import android.content.pm.ActivityInfo;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 模块自检的公共方法
 */
public class BaseModuleSelfCheck {
    private static final String TAG = "YSDK_SELF_CHECK";

    public static void printConfigErrorInfo(String info) {
        Logger.e(TAG, info);
    }

    /**
     * configChanges 需包含 orientation 和 screenSize
     */
    public static boolean checkConfigChanges(ActivityInfo info, String activityName) {
        int need = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        // Both flags are required, and a null info fails. Orientation alone fails.
        boolean ok = info != null && (info.configChanges & need) == need;
        if (!ok) {
            Logger.d(TAG, "configChanges of " + activityName + " lack orientation|screenSize");
        }
        return ok;
    }
}
