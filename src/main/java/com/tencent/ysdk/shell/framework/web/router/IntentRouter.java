package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.HashMap;

/**
 * 通用跳转：http(s) 地址在内置浏览器里打开，其它地址交给系统（如应用的 scheme）
 */
public class IntentRouter {

    public static void commonJump(Context context, String url, String title, int from, HashMap<String, String> extData,
                                  YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        // Logs before the empty check, so empty urls are logged too.
        Logger.d("YSDK ROUTER", "commonJump from " + from + " url " + url + " ext " + extData);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            YSDKWebBrowser.open(context, url, listener);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A scheme with no handler throws. It is only logged, and the listener is never called on
        // this path.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.e("YSDK ROUTER", e);
        }
    }
}
