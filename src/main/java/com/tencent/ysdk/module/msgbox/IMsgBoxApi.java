package com.tencent.ysdk.module.msgbox;

/**
 * 消息盒子对外接口
 */
public interface IMsgBoxApi {

    void showMsgBoxObj(MsgItem msgItem);

    /**
     * Same as the MsgItem overload, with the item given as a JSON string.
     */
    void showMsgBoxObj(String jsonMsgItem);

    String getMsgBoxVersion();
}
