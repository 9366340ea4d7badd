package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import java.util.UUID;

public class DeviceUtils {
    private static final String KEY_QIMEI = "KEY_YSDK_QIMEI";
    // 1 = Android
    private static final int OS_ANDROID = 1;

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getOS() {
        return OS_ANDROID;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 无权限或读不到时返回空串
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本次安装的设备标识：首次生成后保存
     */
    public static synchronized String getQImei36() {
        // An empty string means no id has been saved yet. The String default makes this a string
        // read.
        String id = (String) AppSharePreferenceMgr.get(KEY_QIMEI, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString();
            AppSharePreferenceMgr.put(KEY_QIMEI, id);
        }
        return id;
    }

    public static String getQImei() {
        // The same id without dashes, so 36 chars become 32.
        return getQImei36().replace("-", "");
    }
}
