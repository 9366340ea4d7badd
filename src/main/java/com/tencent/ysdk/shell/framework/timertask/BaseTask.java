package com.tencent.ysdk.shell.framework.timertask;

/**
 * TaskManager 分发的定时任务；interval 为两次执行之间相隔的 tick 数
 */
public abstract class BaseTask {
    /**
     * Starts at 0. Only resetNotifiedTimes and increaseNotifiedTimes change it, and nothing caps
     * the count.
     */
    private int mNotifiedTimes = 0;

    public abstract String getTaskName();

    public abstract int getMyInterval();

    public abstract void run();

    public int getNotifiedTimes() {
        return mNotifiedTimes;
    }

    public void resetNotifiedTimes() {
        mNotifiedTimes = 0;
    }

    public void increaseNotifiedTimes() {
        mNotifiedTimes++;
    }
}
