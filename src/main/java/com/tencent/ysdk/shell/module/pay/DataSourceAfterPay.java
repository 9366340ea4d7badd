package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;

/**
 * 支付后的消息来源。支付未实现（什么都不会支付成功），所以它从不拉取消息
 */
public class DataSourceAfterPay {

    /**
     * The argument is ignored and no reference is kept.
     */
    public DataSourceAfterPay(MsgBoxDataSource msgBoxDataSource) {
    }
}
