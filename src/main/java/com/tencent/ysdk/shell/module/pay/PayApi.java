package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 转发到名为 "pay" 的模块
 */
public class PayApi {

    /**
     * volatile is needed so the double-checked lock never hands out a half-built instance.
     */
    private static volatile PayApi instance;

    private PayApi() {
    }

    public static PayApi getInstance() {
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }
        return instance;
    }

    /**
     * 没有加载支付模块（未配置 offer id）时返回一个只记日志的实现，调用方不必判空
     */
    public PayInterface getPayInterfaceImp() {
        Module payModule = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_PAY);
        if (payModule instanceof PayInterface) {
            return (PayInterface) payModule;
        }
        // A new fallback is created on each call while the pay module is absent.
        return new PayInterface() {
            @Override
            public void setPayEnable(boolean enable, String msg) {
                Logger.w("YSDK PAY", "pay module is not loaded, setPayEnable " + enable);
            }
        };
    }
}
