package com.tencent.ysdk.shell.module.pay.impl;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付模块。计费没有实现，这里只记下服务器下发的支付开关，关掉时上报提示语
 */
public class PayModule extends Module implements PayInterface {

    public PayModule() {
        name = "pay";
    }

    @Override
    public void setPayEnable(boolean enable, String msg) {
        Logger.d("YSDK PAY", "setPayEnable " + enable + " " + msg);
        // Enabling only logs; only disabling is reported.
        if (!enable) {
            Map<String, String> params = new HashMap<String, String>();
            // The message is reported as given, including null.
            params.put("pay_msg", msg);
            StatHelper.reportEventData(StatHelper.EVENT_PAY_DISABLE, 0, "setPayEnable", params,
                    System.currentTimeMillis(), true, StatConstants.EventType.Default, "pay");
        }
    }
}
