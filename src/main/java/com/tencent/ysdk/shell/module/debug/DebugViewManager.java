/*
 * Keeps a single shared instance that owns the floating debug icon and the debug configuration
 * panel, stores or clears a debug HTTP domain choice in app shared preferences, and builds the
 * diagnostic text the panel displays and copies. getInstance builds both views once from the
 * plugin context. showDebugIconView must run with an activity before the icon appears: it records
 * that activity's WindowManager and posts the icon display to the UI thread 3000 ms later. The
 * panel gets its window manager through getWindowManager, which falls back to the current activity
 * when no activity was given yet.
 */
package com.tencent.ysdk.shell.module.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;
import com.tencent.ysdk.shell.module.user.UserApi;

public class DebugViewManager {

    /**
     * Static and shared by both views; set by showDebugIconView, or lazily by getWindowManager if
     * the icon path never ran.
     */
    private static WindowManager mWindowManager;
    /**
     * Both views are created once in the constructor and reused for every show and close.
     */
    private DebugIconView mDebugIconView;
    private DebugConfigView mDebugConfigView;

    private static DebugViewManager mInstance = null;

    /**
     * Creates the instance on first call only, so the icon and panel views are built once with the
     * plugin context rather than any activity.
     */
    public static DebugViewManager getInstance() {
        if (null == mInstance) {
            synchronized (DebugViewManager.class) {
                if (null == mInstance) {
                    mInstance = new DebugViewManager(YSDKSystem.getInstance().getPluginContext());
                }
            }
        }
        return mInstance;
    }

    private DebugViewManager(Context context) {
        mDebugIconView = new DebugIconView(context);
        mDebugConfigView = new DebugConfigView(context);
    }

    /**
     * Only persists the choice under key_debug_http_domain; nothing in this class reloads it,
     * which is why the panel's toast asks for a restart.
     */
    public void switchToFormalDomain() {
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdk.qq.com");
    }

    public void switchToTestDomain() {
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdktest.qq.com");
    }

    /**
     * Removes the override key entirely instead of writing an empty value, so no debug domain
     * remains stored.
     */
    public void clearConfig() {
        AppSharePreferenceMgr.remove("key_debug_http_domain");
    }

    public void showDebugIconView(Activity activity) {
        // Stored before posting so that getWindowManager, and thus the panel, uses this activity's
        // window manager.
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The icon is shown on the UI thread after a fixed 3000 ms delay, not immediately.
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                mDebugIconView.showDebugIconView();
            }
        }, 3000);
    }

    public void showDebugConfigView() {
        mDebugConfigView.showDebugConfigView();
    }

    public void closeDebugIconView() {
        mDebugIconView.closeDebugIconView();
    }

    /**
     * Falls back to the current activity's window manager when showDebugIconView has not set one;
     * the result is cached in the static field.
     */
    public WindowManager getWindowManager() {
        if (null == mWindowManager) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    public String getDomain() {
        return YSDKSystem.getInstance().getDomain();
    }

    /**
     * Produces one "label: value" pair per line, in a fixed order, ending with the game duration
     * read from AntiAddictionApi at call time; the copy button later joins these lines with
     * commas.
     */
    public String getDebugInfo() {
        UserLoginRet loginRecord = getLoginRecord();
        StringBuilder sBuilder = new StringBuilder("pkgName: ");
        sBuilder.append(YSDKSystem.getInstance().getAppPkgName())
                .append("\nappid: ").append(YSDKSystem.getInstance().getQQAppId())
                .append("\nysdk_version: ").append(YSDKSystem.getInstance().getVersion())
                .append("\nwx_appkey: ").append(YSDKSystem.getInstance().getWXAppId())
                .append("\nqimei: ").append(YSDKApi.getQImei())
                .append("\nqimei36: ").append(YSDKApi.getQImei36())
                .append("\nopenid: ").append(loginRecord.open_id)
                .append("\npf: ").append(loginRecord.pf)
                .append("\npfkey: ").append(loginRecord.pf_key)
                .append("\n防沉迷时长(秒，每5分钟刷新一次)：")
                .append(AntiAddictionApi.getInstance().getGameDuration());
        return sBuilder.toString();
    }


    /**
     * Package-private so the login record source is reached through one method used by
     * getDebugInfo.
     */
    UserLoginRet getLoginRecord() {
        return UserApi.getInstance().getLoginRecord();
    }

    /**
     * Puts a plain-text clip labelled "Label" on the current activity's clipboard, replacing
     * whatever primary clip was there.
     */
    public void setClipBoard(String debugInfo) {
        ClipboardManager cm = (ClipboardManager) YSDKSystem.getInstance().getActivity()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData cData = ClipData.newPlainText("Label", debugInfo);
        cm.setPrimaryClip(cData);
    }
}
