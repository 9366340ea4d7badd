package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息盒子埋点
 */
public class MsgBoxModuleStat {

    public static void reportMsgBoxShowEvent(String eventName, int flag, String eventAction, String messageId, String h5Url) {
        Map<String, String> params = new HashMap<String, String>();
        // Message id and URL are passed as given, including null.
        params.put("msg_id", messageId);
        params.put("h5_url", h5Url);
        StatHelper.reportEventData(eventName, flag, eventAction, params, System.currentTimeMillis(), true,
                StatConstants.EventType.Default, "msgBox");
    }
}
