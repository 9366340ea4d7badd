package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.pm.PackageInfo;

/**
 * 唤醒应用宝的参数
 */
public class WakeUpTaskParameter {

    public final boolean wakeUpSwitch;
    public final int wakeUpTimes;       // 每天最多唤醒次数
    public final int wakeUpRetryTimes;  // 启动失败时重试次数
    public final long yybMinVer;        // 应用宝最低版本号
    public final PackageInfo yybPackageInfo;  // 未安装时为 null
    public final LastWakeUpInfo lastWakeUpInfo;

    public WakeUpTaskParameter(boolean wakeUpSwitch, int wakeUpTimes, int wakeUpRetryTimes, long yybMinVer,
                               PackageInfo yybPackageInfo, LastWakeUpInfo lastWakeUpInfo) {
        this.wakeUpSwitch = wakeUpSwitch;
        this.wakeUpTimes = wakeUpTimes;
        this.wakeUpRetryTimes = wakeUpRetryTimes;
        this.yybMinVer = yybMinVer;
        this.yybPackageInfo = yybPackageInfo;
        this.lastWakeUpInfo = lastWakeUpInfo;
    }
}
