/*
 * Forwards real-time CGI call reports to the module registered as "report", which is looked up
 * lazily through ModuleManager and then cached. Callers take the singleton from getInstance and
 * call reportCgiRealTime; until that module exists, reports are silently dropped.
 */
package com.tencent.ysdk.shell.module.report;

import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;

@Deprecated
public class ReportApi {

    public static final String LOG_TAG = "ReportApi";
    private ReportInterface reportInterface;
    private static volatile ReportApi instance = null;

    private ReportApi() {

    }

    /**
     * 获取 ReportApi 单例
     *
     * @return {@link com.tencent.ysdk.shell.module.report.ReportApi}
     */
    public static ReportApi getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the lock is taken on the UserApi class object.
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new ReportApi();
                }
            }

        }

        return instance;
    }

    /**
     * 实时上报CGI调用信息，交给已加载的上报模块处理
     */
    @Deprecated
    public void reportCgiRealTime(String cgiCmdName,
                                  long costTime,
                                  long reqSize,
                                  long rspSize,
                                  int resultCode) {
        ReportInterface itf = getOrLoadReportInterface();
        if (itf != null) {
            itf.reportCgiRealTime(cgiCmdName, costTime, reqSize, rspSize, resultCode);
        }
    }

    /**
     * Caches the module only when it implements ReportInterface. A missing or wrongly typed module
     * leaves the field null, so the lookup repeats on the next report.
     */
    private ReportInterface getOrLoadReportInterface() {
        if (reportInterface != null) {
            return reportInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager == null) {
            return reportInterface;
        }
        Module m = moduleManager.getModuleByName("report");
        if (m instanceof ReportInterface) {
            reportInterface = (ReportInterface) m;
        }
        return reportInterface;
    }
}
