package com.tencent.ysdk.shell.module.icon.impl.bubble;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;

/**
 * 在游戏助手图标上展示一条消息的气泡
 */
public class BubbleCommandImpl {

    /**
     * Holds the item as passed; execute always uses this same item.
     */
    private final MsgItem mMsgItem;

    public BubbleCommandImpl(MsgItem msgItem) {
        mMsgItem = msgItem;
    }

    public void execute() {
        // Nothing records that the bubble was shown, so each execute shows it again.
        IconApiImpl.getInstance().showIconBubble(mMsgItem);
    }
}
