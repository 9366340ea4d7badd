package com.tencent.ysdk.module.icon;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * 游戏助手浮标对外接口
 */
public interface IIconApi {

    /**
     * 在浮标上显示消息气泡
     */
    void showIconBubble(MsgItem item);
}
