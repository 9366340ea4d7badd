package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 所有后台请求的基类；有 data 时以 POST 发出，否则 GET
 */
public abstract class HttpRequest {
    private static final int TIMEOUT_MS = 15 * 1000;

    private final String mPath;
    /**
     * Non-null data makes the request a POST with this body; null sends a GET.
     */
    protected byte[] data;
    // 公共参数里的用户，子类在构造时设置
    protected ePlatform mPlatform = ePlatform.None;
    protected String mOpenId = "";

    public HttpRequest(String path) {
        mPath = path;
    }

    /**
     * 默认：域名 + 路径 + 公共参数（带 mPlatform、mOpenId）
     */
    protected String getUrl() {
        // The domain has no trailing slash, so mPath must start with "/" and must not contain its
        // own query.
        return YSDKSystem.getInstance().getDomain() + mPath + "?" + getBaseParams(mPlatform, mOpenId);
    }

    public void setURLConnectionCustomParam(HttpURLConnection conn) {
        // Allows up to 15 s to connect and 15 s for each blocked read.
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
    }

    /**
     * 公共查询参数，不带前导的 ? 或 &amp;
     */
    protected String getBaseParams(ePlatform platform, String openId) {
        YSDKSystem system = YSDKSystem.getInstance();
        // A null platform is sent as None (0). timestamp is in seconds, so 1700000000500 ms is
        // sent as 1700000000.
        return "appid=" + encode(system.getQQAppId())
                + "&openid=" + encode(openId)
                + "&platform=" + (platform == null ? ePlatform.None : platform).val()
                + "&version=" + encode(system.getVersion())
                + "&channel=" + encode(system.getChannelId())
                + "&timestamp=" + System.currentTimeMillis() / 1000;
    }

    private static String encode(String value) {
        try {
            // A null value encodes as empty. UTF-8 is always supported, so the catch is not
            // reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Both callbacks run on the main thread, posted by YSDKServer.
     */
    protected abstract void onRequestSuccess(int ret, SafeJSONObject jsonData);

    protected abstract void onRequestFailure(int ret, String error);
}
