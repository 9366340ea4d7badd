/*
 * Stateless conversion and parsing helpers: a bitmap to PNG bytes, a Bundle to a Vector of KVPair
 * with string values, string-to-number parsing with fallback defaults, a same-calendar-day test
 * against the current time, an error message built around an API name, and a dotted version
 * comparison. Each method is static and independent of the others.
 */
package com.tencent.ysdk.shell.libware.util;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.ysdk.framework.common.KVPair;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CommonUtils {
    /**
     * Bitmap 对象转换成byte[]
     * 
     * @param bitmap bitmap对象
     * @return byte数组
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (null != bitmap) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output; a null
            // bitmap gives null rather than an empty array.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } else {
            return null;
        }
    }

    /**
     * bundle 键值对转换成 Vector<KVPair>
     * 
     * @param params Bundle键值对
     * @return Vector<KVPair>键值对
     */
    public static Vector<KVPair> bundleToVector(Bundle params) {
        Vector<KVPair> temp = new Vector<KVPair>();
        if (null != params) {
            // Entries whose value is null are skipped and other values are stored via toString, so
            // a Bundle with a=1 and b=null yields one pair with key a and value "1"; a null Bundle
            // gives an empty Vector.
            for (String key : params.keySet()) {
                KVPair kvPair = new KVPair();
                kvPair.key = key;
                Object value = params.get(key);
                if (value == null) {
                    continue;
                }
                kvPair.value = value.toString();
                temp.add(kvPair);
            }
        }
        return temp;
    }

    public static int parseInt(String num,int defaultValue){
        int n=defaultValue;
        // When ckIsEmpty is true parsing is skipped, and a non-numeric or out-of-range string is
        // caught; both return defaultValue, so parseInt("12", -1) is 12 and parseInt("x", -1) is
        // -1.
        if(!YSDKTextUtils.ckIsEmpty(num)){
            try {
                n=Integer.parseInt(num);
            }catch (Exception e){
                // 解析异常，使用默认值
            }
        }
        return n;
    }
    public static long parseLong(String num,long defaultValue){
        long n=defaultValue;
        // Same fallback rules as parseInt but with Long.parseLong, so values beyond the int range
        // such as "5000000000" parse here.
        if(!YSDKTextUtils.ckIsEmpty(num)){
            try {
                n=Long.parseLong(num);
            }catch (Exception e){
                // 解析异常，使用默认值
            }
        }
        return n;
    }

    public static boolean isToday(long time) {
        boolean retFlag = false;
        // Zero and negative timestamps count as not today without consulting the clock.
        if (time <= 0)
            return retFlag;

        Calendar pre = Calendar.getInstance();
        Date predate = new Date(time);
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        cal.setTime(date);

        // Both calendars use the default time zone; only equal year and day-of-year count as
        // today, so 23:59 yesterday against 00:01 now differs by one day and gives false.
        if (pre.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
            if (diffDay == 0) {
                retFlag = true;
            }
        }
        return retFlag;
    }

    /**
     * 通过apiName组建通用的错误message返回值
     *
     * @param apiName Api名称
     * @return 通过apiName组建通用的错误message返回值
     */
    public static String getCommonNotifyMsg(String apiName) {
        // The API name fills the single %1$s slot in a fixed message saying initialization must be
        // called before that API.
        return String.format("调用%1$s方法之前需要先调用YSDKApi.init方法进行初始化", apiName);
    }
    /**
     * 比较两个版本号大小
     */
    public static int compareVersion(String version1, String version2) {
        // Each pass reads the next dot-separated field of both strings as a decimal number,
        // treating a missing field as 0, so "1.2" and "1.2.0" compare equal and "1.10" against
        // "1.9" returns 1 because 10 > 9.
        int len1 = version1.length(), len2 = version2.length();
        int n1, n2;
        for (int i = 0, j = 0; i < len1 || j < len2; ) {
            n1 = 0;
            while (i < len1 && version1.charAt(i) != '.') n1 = n1 * 10 + version1.charAt(i++) - '0';
            i++;
            n2 = 0;
            while (j < len2 && version2.charAt(j) != '.') n2 = n2 * 10 + version2.charAt(j++) - '0';
            j++;
            if (n1 == n2) continue;
            return n1 > n2 ? 1 : -1;
        }
        return 0;
    }

}
