package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.Context;
import android.content.Intent;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;

/**
 * 按云端开关唤醒应用宝，并记录唤醒时间和当天次数
 */
public class WakeUpManager {

    private static final String TAG = "YSDK WakeUp";
    private static volatile WakeUpManager instance;

    private WakeUpManager() {
    }

    public static WakeUpManager getInstance() {
        if (instance == null) {
            synchronized (WakeUpManager.class) {
                if (instance == null) {
                    instance = new WakeUpManager();
                }
            }
        }
        return instance;
    }

    public void wakeUp(WakeUpTaskParameter para) {
        if (!para.wakeUpSwitch || para.yybPackageInfo == null) {
            Logger.d(TAG, "switch off or yyb not installed");
            return;
        }
        if (para.yybPackageInfo.versionCode < para.yybMinVer) {
            Logger.d(TAG, "yyb version too low: " + para.yybPackageInfo.versionCode);
            return;
        }
        // 次数按天计，上次唤醒不在今天则从 0 开始
        int todayCount = CommonUtils.isToday(para.lastWakeUpInfo.timeStamp) ? para.lastWakeUpInfo.count : 0;
        if (todayCount >= para.wakeUpTimes) {
            Logger.d(TAG, "today wake up count reached: " + todayCount);
            return;
        }
        Context context = YSDKSystem.getInstance().getApplicationContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(para.yybPackageInfo.packageName);
        if (intent == null) {
            Logger.w(TAG, "no launch intent for " + para.yybPackageInfo.packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 首次启动失败后最多重试 wakeUpRetryTimes 次
        for (int i = 0; i <= para.wakeUpRetryTimes; i++) {
            try {
                context.startActivity(intent);
                AppSharePreferenceMgr.put("KEY_LAST_WAKE_TIME_STAMP", System.currentTimeMillis());
                AppSharePreferenceMgr.put("KEY_LAST_WAKE_COUNT", todayCount + 1);
                Logger.d(TAG, "wake up yyb, today count " + (todayCount + 1));
                return;
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }
}
