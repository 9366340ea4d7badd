package com.tencent.ysdk.shell.libware.file;

import android.util.Log;

/**
 * SDK 日志，输出到 android.util.Log
 */
public class Logger {
    private static final String DEFAULT_TAG = "YSDK";

    public static void d(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object obj) {
        d(tag, String.valueOf(obj));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, Throwable t) {
        // The message is empty, and the text comes from the throwable's stack trace.
        Log.e(tag, "", t);
    }
}
