package com.tencent.ysdk.shell.module.msgbox;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * "msgBox" 模块实现的接口
 */
public interface MsgBoxInterface {

    /**
     * In MsgBoxModule the item goes straight to the view, bypassing the data source.
     */
    void showObjMsg(MsgItem msgItem);

    void showJsonMsg(String jsonMsgItem);
}
