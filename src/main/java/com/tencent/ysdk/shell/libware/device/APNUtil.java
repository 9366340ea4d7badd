package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNUtil {

    /**
     * 当前网络名：无网络为空串，wifi 为 "wifi"，否则为接入点名或网络类型名
     */
    public static String getApnName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return "";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            String extra = info.getExtraInfo();
            // Extra info is preferred over the type name. Either one is lowercased.
            return (extra != null ? extra : info.getTypeName()).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
