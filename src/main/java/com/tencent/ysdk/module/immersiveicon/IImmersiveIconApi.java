package com.tencent.ysdk.module.immersiveicon;

import java.util.HashMap;

/**
 * 沉浸式游戏助手: 游戏用自己的入口打开助手页面
 */
public interface IImmersiveIconApi {

    /**
     * This is the version of the assistant icon module, separate from the SDK version.
     */
    String getIconVersion();

    /**
     * 打开 module 指定的助手页面
     */
    void performFeature(String module);

    /**
     * 打开 module 指定的助手页面, data 附加到页面链接上
     */
    void performFeature(String module, HashMap<String, String> data);

    /**
     * 监听助手状态(红点)变化
     */
    void regOnStateChangeListener(OnStateChangeListener listener);
}
