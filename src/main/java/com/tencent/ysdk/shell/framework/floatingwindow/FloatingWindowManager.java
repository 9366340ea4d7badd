package com.tencent.ysdk.shell.framework.floatingwindow;

import android.os.Handler;
import android.os.Looper;

/**
 * 悬浮窗命令队列: 命令按加入的顺序在主线程执行
 */
public class FloatingWindowManager {

    private static volatile FloatingWindowManager sInstance = null;
    /**
     * A main-looper handler runs posts one after another in the order they were added.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private FloatingWindowManager() {
    }

    public static FloatingWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (FloatingWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatingWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Callable from any thread. Execution is always deferred, even when the caller is already on
     * the main thread.
     */
    public void addCommand(final AbstractFloatingWindowCommand command) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                command.execute();
            }
        });
    }
}
