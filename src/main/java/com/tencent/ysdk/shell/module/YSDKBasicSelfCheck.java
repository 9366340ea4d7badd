/*
 * Checks the host app's install against what the SDK expects and reports each mismatch through
 * printConfigErrorInfo. checkBasicInfo first compares the manifest's requested permissions with a
 * fixed list of five. It then inspects the launcher activity's configuration and launch mode, and
 * finally the YSDK_URL value read through Config.
 */
package com.tencent.ysdk.shell.module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YSDKBasicSelfCheck extends BaseModuleSelfCheck {

    public static void checkBasicInfo() {
        checkPermission();
        checkGlobalConfig();
    }

    /**
     * 检测AndroidManifest.xml manifest节点下权限配置
     */
    private static void checkPermission() {
        //需要配置的权限
        String[] permissionArray = new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_WIFI_STATE"};
        // Permissions are read from the app's own package. Only the manifest declarations are
        // compared, not whether the permissions are granted at runtime.
        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] realPermissionArray = packageInfo.requestedPermissions;
            // requestedPermissions is null when the manifest declares no permissions.
            List<String> permissionList = Arrays.asList(realPermissionArray == null ? new String[0] : realPermissionArray);
            for (int i = 0; i < permissionArray.length; ++i) {
                // Each missing permission gets its own message, so a manifest lacking two of the
                // five produces two reports.
                if (!permissionList.contains(permissionArray[i])) {
                    //缺少需要的权限
                    printConfigErrorInfo("Missing Android Permission " + permissionArray[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, this single general error replaces the per-permission
            // reports.
            printConfigErrorInfo("Check Permission:PackageManager.NameNotFoundException");
        }
    }

    /**
     * 检测AndroidManifest.xml的Activity 节点下配置<br>
     * 主的UI Activity configchanges 配置<br>
     * YSDK_URL
     */
    private static void checkGlobalConfig() {
        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String packageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        // The launch intent names the activity started from the launcher; that activity's info is
        // then loaded by class name.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        try {
            String activityClassName = intent.getComponent().getClassName();
            ComponentName cn = new ComponentName(packageName, activityClassName);
            ActivityInfo info = YSDKSystem.getInstance().getApplicationContext().getPackageManager().getActivityInfo(cn,
                    PackageManager.GET_META_DATA);

            // checkConfigChanges is inherited from the base class, and a false result from it is
            // reported.
            if (!checkConfigChanges(info, activityClassName)) {
                printConfigErrorInfo("AndroidManifest: the ScreenOrientation of " + activityClassName + " is bad");
            }
            // Any launch mode other than singleTop is reported with its numeric value; for
            // example, standard mode reports 0.
            if (ActivityInfo.LAUNCH_SINGLE_TOP != info.launchMode) {
                printConfigErrorInfo("AndroidManifest: the launchMode of " + activityClassName + " should be singleTop, " + "now is:" + info.launchMode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure skips the activity checks, but the URL check below still runs.
            e.printStackTrace();
        }

        //检查服务器地址配置
        String ysdkURL = Config.readConfig("YSDK_URL", "");
        ArrayList<String> serverUrlList = new ArrayList<>();
        serverUrlList.add("https://ysdktest.qq.com");
        serverUrlList.add("https://ysdk.qq.com");
        // Matching is exact string equality, so a trailing slash or a different scheme is reported
        // as bad. A missing key falls back to the default, which is not in the list, so it is
        // reported too.
        if (!serverUrlList.contains(ysdkURL)) {
            printConfigErrorInfo("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + ysdkURL);
        }
    }
}
