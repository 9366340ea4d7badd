package com.tencent.ysdk.shell.libware.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class YSDKTextUtils {

    public static boolean ckIsEmpty(String s) {
        // Whitespace counts as content.
        return s == null || s.length() == 0;
    }

    public static byte[] getBytesUTF8(String s) {
        // Returns null for null input.
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * 用分隔符拼接，null 元素拼为 "null"
     */
    public static String join(String separator, String[] parts) {
        return TextUtils.join(separator, parts);
    }
}
