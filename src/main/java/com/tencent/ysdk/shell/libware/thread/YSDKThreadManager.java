package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池与主线程投递
 */
public class YSDKThreadManager {
    /**
     * volatile keeps the double-checked locking sound, so other threads see a fully built
     * instance.
     */
    private static volatile YSDKThreadManager instance;

    /**
     * A cached pool grows without bound and reuses idle threads.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    private YSDKThreadManager() {
    }

    public static YSDKThreadManager getInstance() {
        if (instance == null) {
            synchronized (YSDKThreadManager.class) {
                if (instance == null) {
                    instance = new YSDKThreadManager();
                }
            }
        }
        return instance;
    }

    public void start(Runnable r) {
        mPool.execute(r);
    }

    public void postDelayOnUIThread(Runnable r, long delayMillis) {
        // A delay of 0 still queues behind the work already on the main thread.
        mUiHandler.postDelayed(r, delayMillis);
    }
}
