package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * SDK 运行环境：由 YSDKApi.init 传入游戏 Activity 与调试开关；各 id 读自 ysdkconf.ini（经 Config）
 */
public class YSDKSystem {
    private static final String TAG = "YSDKSystem";
    private static final String SDK_VERSION = "1.0.0";
    private static final String CHANNEL_ID = "0";
    private static final String FORMAL_DOMAIN = "https://ysdk.qq.com";
    private static final String KEY_DEBUG_HTTP_DOMAIN = "key_debug_http_domain";

    /**
     * Double-checked locking. volatile makes the fully built instance visible to other threads.
     */
    private static volatile YSDKSystem instance;

    private Activity mActivity;
    private Context mContext;
    private boolean mIsDebug;
    private HandlerThread mBgThread;

    private YSDKSystem() {
    }

    public static YSDKSystem getInstance() {
        if (instance == null) {
            synchronized (YSDKSystem.class) {
                if (instance == null) {
                    instance = new YSDKSystem();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, boolean isDebug) {
        mActivity = activity;
        // A null activity leaves mContext null, and getApplicationContext then falls back to
        // reflection.
        mContext = activity != null ? activity.getApplicationContext() : null;
        mIsDebug = isDebug;
        Logger.d(TAG, "init debug=" + isDebug + " domain=" + getDomain());
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getApplicationContext() {
        if (mContext != null) {
            return mContext;
        }
        // init 之前（如先写调试域名）取当前进程的 Application
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    public Context getPluginContext() {
        return getApplicationContext();
    }

    /**
     * Needs a context: this throws if getApplicationContext returns null.
     */
    public String getAppPkgName() {
        return getApplicationContext().getPackageName();
    }

    public String getQQAppId() {
        return Config.readConfig("QQ_APP_ID", "");
    }

    public String getWXAppId() {
        return Config.readConfig("WX_APP_ID", "");
    }

    public String getOfferId() {
        return Config.readConfig("OFFER_ID", "");
    }

    public String getChannelId() {
        return CHANNEL_ID;
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    /**
     * Any failure, including a missing context, yields null. The version getters then return ""
     * and 0.
     */
    private PackageInfo getGamePackageInfo() {
        try {
            return getApplicationContext().getPackageManager().getPackageInfo(getAppPkgName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getGameVersionName() {
        PackageInfo info = getGamePackageInfo();
        return info == null ? "" : info.versionName;
    }

    public int getGameVersionCode() {
        PackageInfo info = getGamePackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * @param type 0 主线程，1 后台线程
     */
    public synchronized Looper getLooper(int type) {
        if (type == 0) {
            return Looper.getMainLooper();
        }
        // One background thread is created on first use, shared by all callers, and not stopped by
        // this class.
        if (mBgThread == null) {
            mBgThread = new HandlerThread("YSDK_BG");
            mBgThread.start();
        }
        return mBgThread.getLooper();
    }

    /**
     * 调试面板设置的域名优先，否则为 ysdkconf.ini 的 YSDK_URL
     */
    public String getDomain() {
        // A blank debug domain counts as unset.
        String debugDomain = (String) AppSharePreferenceMgr.get(KEY_DEBUG_HTTP_DOMAIN, "");
        if (debugDomain != null && debugDomain.length() > 0) {
            return debugDomain;
        }
        return Config.readConfig("YSDK_URL", FORMAL_DOMAIN);
    }

    public boolean isDev() {
        // Any domain other than the exact formal string counts as dev, even the same host spelled
        // with a trailing slash.
        return !FORMAL_DOMAIN.equals(getDomain());
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isTestAndDebug() {
        // True only for a non-formal domain combined with the debug flag from init.
        return isDev() && isDebug();
    }

    public void loadPluginSo(String libName) {
        // An unknown library name throws UnsatisfiedLinkError.
        System.loadLibrary(libName);
    }
}
