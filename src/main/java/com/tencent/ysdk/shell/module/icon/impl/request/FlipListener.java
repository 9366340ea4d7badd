package com.tencent.ysdk.shell.module.icon.impl.request;

/**
 * 手机在 1.5 秒内翻转两次时回调
 */
public interface FlipListener {

    /**
     * No details are passed; the listener only learns that a flip happened.
     */
    void onFlip();
}
