package com.tencent.ysdk.shell.module.report;

/**
 * 上报模块接口
 */
public interface ReportInterface {

    /**
     * Implemented by HaboReportModule, registered as "report".
     */
    void reportCgiRealTime(String cgiCmdName, long costTime, long reqSize, long rspSize, int resultCode);
}
