package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APKListUtils {

    /**
     * 已安装返回其 PackageInfo，否则 null
     */
    public static PackageInfo checkAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 fill in only the basic package info.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
