package com.tencent.ysdk.shell.module.pay;

/**
 * "pay" 模块实现的接口
 */
public interface PayInterface {

    /**
     * PayModule reports msg only when enable is false.
     */
    void setPayEnable(boolean enable, String msg);
}
