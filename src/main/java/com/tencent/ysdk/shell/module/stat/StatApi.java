package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Map;

/**
 * 统计API，交给已加载的 "stat" 模块处理
 */
public class StatApi {

    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile StatApi instance = null;
    private StatInterface statInterface = null;

    private StatApi() {
    }

    public static StatApi getInstance() {
        if (instance == null) {
            synchronized (StatApi.class) {
                if (instance == null) {
                    instance = new StatApi();
                }
            }
        }
        return instance;
    }

    public static String getQImei() {
        return DeviceUtils.getQImei();
    }

    /**
     * 模块未加载时返回 false
     */
    public boolean reportEvent(String eventName, boolean isSuccess, long fcost, long wcost,
                               Map<String, String> reportParams, Map<String, String> beaconParams,
                               boolean realtimeUpload) {
        StatInterface itf = getOrLoadStatInterface();
        if (itf == null) {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("reportEvent"));
            return false;
        }
        return itf.reportEvent(eventName, isSuccess, fcost, wcost, reportParams, beaconParams, realtimeUpload);
    }

    /**
     * Only a successful lookup is cached. While the stat module is absent, each call looks it up
     * again, so a module loaded later is still picked up.
     */
    private StatInterface getOrLoadStatInterface() {
        if (statInterface == null) {
            Module m = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_STAT);
            if (m instanceof StatInterface) {
                statInterface = (StatInterface) m;
            }
        }
        return statInterface;
    }
}
