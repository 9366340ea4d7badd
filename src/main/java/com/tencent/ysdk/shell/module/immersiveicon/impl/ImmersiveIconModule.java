package com.tencent.ysdk.shell.module.immersiveicon.impl;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInterface;

import java.util.HashMap;

/**
 * 沉浸式游戏助手: 打开游戏助手菜单里 module 对应的页面, 并把助手的红点变化告诉游戏
 */
public class ImmersiveIconModule extends Module implements ImmersiveIconInterface {

    private static final String TAG = "YSDK IMMERSIVE ICON";
    private OnStateChangeListener mListener = null;

    public ImmersiveIconModule() {
        name = "immersiveIcon";
    }

    /**
     * 与游戏助手同一版本
     */
    @Override
    public String getImmersiveIconVersion() {
        // Always the same string the icon module reports.
        return IconApiImpl.getInstance().getIconVersion();
    }

    @Override
    public void performImmersiveIconAction(String module) {
        // The menu then opens with null data.
        performImmersiveIconAction(module, null);
    }

    @Override
    public void performImmersiveIconAction(final String module, final HashMap<String, String> data) {
        Logger.d(TAG, "performFeature " + module);
        // The menu is opened through a FloatingWindowManager command rather than by calling
        // IconManager directly.
        FloatingWindowManager.getInstance().addCommand(new AbstractFloatingWindowCommand(1) {
            @Override
            protected void executeWithTryCatch() {
                IconManager.getInstance().showMenuWindow(module, data);
            }
        });
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        // Registering replaces any earlier listener, and passing null removes it.
        mListener = listener;
    }

    /**
     * IconModule.notifyStateChange 调用
     */
    public void onIconStateChange(String outputInfo, boolean needShowRedPoint) {
        // State changes that arrive before a listener is registered are dropped.
        if (mListener != null) {
            mListener.onStateChange(outputInfo, needShowRedPoint);
        }
    }
}
