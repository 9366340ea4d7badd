package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * 沉浸式游戏助手模块需要实现的接口, ImmersiveIconApiImpl 通过它转发调用
 */
public interface ImmersiveIconInterface {

    String getImmersiveIconVersion();

    /**
     * In ImmersiveIconModule this overload is the two-argument one with null data.
     */
    void performImmersiveIconAction(String module);

    void performImmersiveIconAction(String module, HashMap<String, String> data);

    /**
     * ImmersiveIconModule keeps only the most recently registered listener.
     */
    void regOnStateChangeListener(OnStateChangeListener listener);
}
