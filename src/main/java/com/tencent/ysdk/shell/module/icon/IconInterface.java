package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * 游戏助手模块需要实现的接口, IconApiImpl 通过它转发调用
 */
public interface IconInterface {

    void createGameAssistant();

    void removeGameAssistant();

    void showIconBubble(MsgItem item);

    void onResume();

    void onPause();

    void onDestroy();

    String getIconVersion();

    void showForcePopWindow(int alertScene);
}
