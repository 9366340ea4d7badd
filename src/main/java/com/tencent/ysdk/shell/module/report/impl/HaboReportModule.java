package com.tencent.ysdk.shell.module.report.impl;

import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.report.ReportInterface;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报模块：CGI 调用信息通过统计模块上报
 */
public class HaboReportModule extends Module implements ReportInterface {

    private static final String EVENT_CGI_REALTIME = "YSDK_CGI_RealTime";

    public HaboReportModule() {
        name = "report";
    }

    @Override
    public void reportCgiRealTime(String cgiCmdName, long costTime, long reqSize, long rspSize, int resultCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("cmd", cgiCmdName);
        params.put("costTime", String.valueOf(costTime));
        params.put("reqSize", String.valueOf(reqSize));
        params.put("rspSize", String.valueOf(rspSize));
        // The command name is sent both as the event action and as a parameter. The numbers are
        // sent as decimal strings, for example 120 becomes "120".
        StatHelper.reportApiEventWithDeviceInfo(EVENT_CGI_REALTIME, resultCode, cgiCmdName, params);
    }
}
