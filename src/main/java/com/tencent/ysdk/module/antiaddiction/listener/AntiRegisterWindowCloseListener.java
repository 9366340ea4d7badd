package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * 实名注册窗口关闭回调
 */
public interface AntiRegisterWindowCloseListener {

    /**
     * Takes no arguments, so the callback carries no registration result.
     */
    void onWindowClose();
}
