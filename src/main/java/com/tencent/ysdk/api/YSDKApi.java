package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManager;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.share.ShareApiImpl;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 游戏调用 SDK 的入口
 */
public class YSDKApi {

    private static final String TAG = "YSDKApi";

    /**
     * 在游戏 Activity 的 onCreate 中调用
     */
    public static void init(boolean isDebug) {
        // This is found by reflection rather than passed in. It may be null, and then YSDKSystem
        // keeps a null activity and context.
        Activity activity = getCurrentActivity();
        // The environment is set before the modules start, so they see this activity and debug
        // flag.
        YSDKSystem.getInstance().init(activity, isDebug);
        ModuleManager.getInstance().init();
        ModuleManager.getInstance().checkModuleConfig();
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        // The debug icon is shown only when the domain differs from the formal one, whether set
        // from the debug panel or from ysdkconf.ini.
        if (YSDKSystem.getInstance().isDev()) {
            DebugViewManager.getInstance().showDebugIconView(activity);
        }
        // 结果在主线程回调，init 之后设置的 UserListener 能收到
        UserModule.get().loginWithLocalRecord();
    }

    public static void setUserListener(UserListener listener) {
        UserModule.get().setUserListener(listener);
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        AntiAddictionApi.getInstance().setAntiAddictListener(listener);
    }

    public static void login(ePlatform platform) {
        UserModule.get().login(platform);
    }

    public static void logout() {
        // Logout also hides the float icon and ends the anti-addiction game session.
        UserModule.get().logout();
        IconApiImpl.getInstance().hideIcon();
        AntiAddictionApi.getInstance().setGameEnd();
    }

    public static void setAntiAddictGameStart() {
        AntiAddictionApi.getInstance().setGameStart();
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timestamp) {
        AntiAddictionApi.getInstance().reportExecuteInstruction(ret, timestamp);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to both the user module and the share module.
        UserModule.get().onActivityResult(requestCode, resultCode, data);
        ShareApiImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static String getQImei() {
        return DeviceUtils.getQImei();
    }

    public static String getQImei36() {
        return DeviceUtils.getQImei36();
    }

    public static String getChannelId() {
        return YSDKSystem.getInstance().getChannelId();
    }

    public static String getRegisterChannelId() {
        // This comes from the stored login record, not from getChannelId.
        return UserApi.getInstance().getLoginRecord().getRegChannel();
    }

    public static String getVersion() {
        return YSDKSystem.getInstance().getVersion();
    }

    /**
     * init 不带 Activity：取本进程正在启动、未结束的 Activity
     */
    private static Activity getCurrentActivity() {
        Activity current = null;
        try {
            // Reads the framework's private ActivityThread.mActivities by reflection. Any failure
            // is logged and null is returned.
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            // If several activities qualify, the last one in the map's iteration order wins.
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    current = activity;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return current;
    }
}
