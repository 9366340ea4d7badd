package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 上报的公共字段，每个方法把自己的字段写进传入的 map
 */
public class StatCommonParam {

    /**
     * A process-wide counter. The first seq is 1, and it starts again at 1 in a new process.
     */
    private static final AtomicLong sSequence = new AtomicLong();

    /**
     * Each method puts into the caller's map and overwrites keys already there. For example,
     * addAppLogParams and addExceptionParam both write sdkVersion, and the later call wins.
     */
    public static void addBizId(Map<String, String> params) {
        params.put("bizId", YSDKSystem.getInstance().getQQAppId());
    }

    /**
     * Numbers are written as decimal strings, so retCode -1 becomes "-1".
     */
    public static void addNormalParam(int retCode, String desc, int platform, String openId, Map<String, String> params) {
        params.put("ret", String.valueOf(retCode));
        params.put("desc", desc);
        params.put("platform", String.valueOf(platform));
        params.put("openid", openId);
    }

    public static void addUserLogParams(Map<String, String> params, String openId, int platform) {
        params.put("userId", openId);
        params.put("loginType", String.valueOf(platform));
    }

    public static void addDeviceLogParams(Map<String, String> params) {
        params.put("model", DeviceUtils.getModel());
        params.put("os", String.valueOf(DeviceUtils.getOS()));
        params.put("osVersion", DeviceUtils.getSystemVersion());
        params.put("qimei", DeviceUtils.getQImei());
        params.put("qimei36", DeviceUtils.getQImei36());
        params.put("apn", APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext()));
    }

    public static void addAppLogParams(Map<String, String> params) {
        YSDKSystem system = YSDKSystem.getInstance();
        params.put("appid", system.getQQAppId());
        params.put("wxAppid", system.getWXAppId());
        params.put("pkgName", system.getAppPkgName());
        params.put("channel", system.getChannelId());
        params.put("sdkVersion", system.getVersion());
        params.put("gameVersionName", system.getGameVersionName());
        params.put("gameVersionCode", String.valueOf(system.getGameVersionCode()));
    }

    public static void addSequenceLogParams(Map<String, String> params) {
        params.put("seq", String.valueOf(sSequence.incrementAndGet()));
    }

    /**
     * startTime 是事件开始的时间戳
     */
    public static void addEventLogParams(Map<String, String> params, String eventName, long startTime, int retCode,
                                         String desc, int platform, Map<String, String> reportParams) {
        params.put("eventName", eventName);
        // eventTime is the caller's start time. reportTime is milliseconds since the epoch at the
        // moment of this call.
        params.put("eventTime", String.valueOf(startTime));
        params.put("reportTime", String.valueOf(System.currentTimeMillis()));
    }

    public static void addLocationLogParams(Map<String, String> params) {
        // Java ID and locale formats, for example "Asia/Shanghai" and "zh_CN".
        params.put("timezone", TimeZone.getDefault().getID());
        params.put("locale", Locale.getDefault().toString());
    }

    public static void addPluginParams(Map<String, String> params) {
        params.put("pluginPkg", YSDKSystem.getInstance().getPluginContext().getPackageName());
    }

    /**
     * Writes model and reportTime too, overwriting values already set by addDeviceLogParams or
     * addEventLogParams.
     */
    public static void addExceptionParam(Map<String, String> params) {
        params.put("sdkVersion", YSDKSystem.getInstance().getVersion());
        params.put("model", DeviceUtils.getModel());
        params.put("reportTime", String.valueOf(System.currentTimeMillis()));
    }
}
