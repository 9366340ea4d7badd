package com.tencent.ysdk.shell.framework.floatingwindow;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 一个显示悬浮窗的命令, 由 FloatingWindowManager 在主线程执行; type 标明发起方(1 浮标, 2 消息盒子)
 */
public abstract class AbstractFloatingWindowCommand {

    private static final String TAG = "FloatingWindow";
    protected final int mType;

    public AbstractFloatingWindowCommand(int type) {
        mType = type;
    }

    /**
     * Package-private, so it runs from this package's queue. Any exception is logged and
     * swallowed, so later commands still run.
     */
    void execute() {
        try {
            executeWithTryCatch();
        } catch (Exception e) {
            Logger.e(TAG, "command of type " + mType + " failed");
            Logger.e(TAG, e);
        }
    }

    protected abstract void executeWithTryCatch();
}
