package com.tencent.ysdk.shell.framework.web;

import android.text.TextUtils;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页相关的埋点
 */
public class WebViewStatHelper {

    /**
     * 给地址加上 pushId 和 businessId 参数；空地址原样返回
     */
    public static String appendPushID(String url, String pushId, String businessId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Uses "&" if the url already has a query, else "?". Example: "a?x=1" with ids 7 and 9
        // gives "a?x=1&pushId=7&businessId=9". Values go in unencoded, and a null id is appended
        // as "null".
        return url + (url.contains("?") ? "&" : "?") + "pushId=" + pushId + "&businessId=" + businessId;
    }

    /**
     * 上报从拿到消息到开始加载其页面或图片所用的毫秒数
     */
    public static void reportWebViewPreLoadTime(long duration, String url, String requestType, boolean isPreload) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("duration", String.valueOf(duration));
        params.put("url", url);
        params.put("request_type", requestType);
        params.put("is_preload", isPreload ? "1" : "0");
        // The event timestamp is the report time, not the time loading started.
        StatHelper.reportEventData("YSDK_WebView_PreLoad_Time", 0, "reportWebViewPreLoadTime", params,
                System.currentTimeMillis(), true, StatConstants.EventType.Default, "webView");
    }
}
