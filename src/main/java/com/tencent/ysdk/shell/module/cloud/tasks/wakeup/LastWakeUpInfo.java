package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

/**
 * 上次唤醒的时间和当天已唤醒的次数
 */
public class LastWakeUpInfo {

    public final long timeStamp;
    public final int count;

    public LastWakeUpInfo(long timeStamp, int count) {
        this.timeStamp = timeStamp;
        this.count = count;
    }
}
