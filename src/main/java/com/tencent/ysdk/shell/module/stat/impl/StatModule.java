/*
 * Owns the Beacon reporting client. init reads the beacon switch and disables device data
 * collection; when the switch is on, it also loads the native libraries, configures and starts
 * Beacon, and registers a login listener that passes each login's open id to Beacon. After that,
 * reportEvent sends each event twice: once under the business app key and once through a tunnel
 * app key with a shortened event code. It returns only the business send's success. The useBeacon
 * flag set in init gates both reporting and the login listener; when the flag is off, reports
 * return false and only a warning is logged.
 */
package com.tencent.ysdk.shell.module.stat.impl;

import android.content.Context;

import com.tencent.ydkbeacon.event.UserAction;
import com.tencent.ydkbeacon.event.open.BeaconConfig;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventResult;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.Iterator;
import java.util.Map;

public class StatModule extends com.tencent.ysdk.shell.module.Module implements StatInterface {

    public static final String TAG = "YSDK SModule";
    private static final String LIB_BEACONID = "libydkbeaconid.so";
    private static final String LIB_QMP = "libydkqmp.so";
    /**
     * App key of the second, aggregated channel that every event is also sent to.
     */
    public static final String TUNNEL_APPKEY = "YOUR_BEACON_TUNNEL_APPKEY";

    private Context context = null;
    private String appId = null;

    private String channelId = null;
    /**
     * Overwritten in init from the YSDK_BEACON_SWITCH config. It is checked by reportEvent and by
     * the login listener.
     */
    private boolean useBeacon = true; // default true


    public StatModule() {
        name = "stat";
    }

    @Override
    public void init() {
        super.init();
        context = YSDKSystem.getInstance().getApplicationContext();
        appId = YSDKSystem.getInstance().getQQAppId();
        channelId = YSDKSystem.getInstance().getChannelId();
        useBeacon = Config.isSwitchEnabled("YSDK_BEACON_SWITCH", true);
        // Collection is turned off before the switch is checked, so it stays off even when beacon
        // is disabled.
        switchBeaconStrategy(false);
        if (!useBeacon) {
            Logger.w(TAG, "stat module is closed!");
        } else {
            UserTips.showBeaconErrorTips();
            checkBeaconSo();

            BeaconReport.getInstance().setLogAble(YSDKSystem.getInstance().isDebug());
            BeaconReport.getInstance().setAppVersion(YSDKSystem.getInstance().getVersion());
            BeaconReport.getInstance().setChannelID(channelId);

            // The collection flags and the log, version and channel settings are all applied
            // before start, so the client starts with them in place.
            setupCollectPermission(false);
            BeaconConfig config = new BeaconConfig.Builder().build();
            BeaconReport.getInstance().start(context, appId, config);
            // The login listener is registered only when beacon is on.
            UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
        }
    }

    /**
     * One flag drives all six Beacon collection settings. init passes false, and
     * switchBeaconStrategy lets callers change the setting later.
     */
    private void setupCollectPermission(boolean allowCollect) {
        // 设置是否允许获取mac
        BeaconReport.getInstance().setCollectMac(allowCollect);
        // 设置是否允许获取imei
        BeaconReport.getInstance().setCollectImei(allowCollect);
        // 设置是否允许获取机型
        BeaconReport.getInstance().setCollectModel(allowCollect);
        BeaconReport.getInstance().setCollectOAID(allowCollect);
        // 设置是否允许获取敏感的个人信息
        BeaconReport.getInstance().setCollectPersonalInfo(allowCollect);
        BeaconReport.getInstance().setCollectProcessInfo(allowCollect);
    }

    /**
     * 检查beacon模块的so是否存在
     */
    private void checkBeaconSo() {
        Logger.d(TAG, "versionName = " + YSDKSystem.getInstance().getVersion());
        // Each library is loaded in its own try block, so a failure on the first still lets the
        // second load. A failure is logged and shown as a self-check tip rather than thrown.
        try {
            YSDKSystem.getInstance().loadPluginSo(LIB_QMP);
        } catch (UnsatisfiedLinkError e) {
            Logger.e(TAG, e);
            UserTips.showBeaconSoSelfCheck(LIB_QMP);
        }
        try {
            YSDKSystem.getInstance().loadPluginSo(LIB_BEACONID);
        } catch (UnsatisfiedLinkError e) {
            Logger.e(TAG, e);
            UserTips.showBeaconSoSelfCheck(LIB_BEACONID);
        }
    }

    @Override
    public boolean reportEvent(String eventName, Map<String, String> params, boolean realtimeUpload) {
        // Shortcut that reports a successful event with no timing values and no second map.
        return reportEvent(eventName, true, -1, -1, params, null, realtimeUpload);
    }

    @Override
    public boolean reportEvent(String eventName, boolean isSuccess, long fcost, long wcost,
                               Map<String, String> reportParams, Map<String, String> beaconParams,
                               boolean realtimeUpload) {
        if (useBeacon) {

            try {
                // Debug builds log the event name, the elapse and each parameter. Any exception
                // while building the log line is caught, so the report still goes out.
                if (YSDKSystem.getInstance().isDebug()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("eventName:" + eventName);
                    sb.append(";elapse:" + fcost);
                    if (reportParams != null) {
                        Iterator iter = reportParams.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            String val = (String) entry.getValue();
                            sb.append(";Key = " + key + ", Value = " + val);
                        }
                    }
                    Logger.d(TAG, sb.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d(TAG, "reportEvent: commonparams " + reportParams);
            }

            // 业务appkey上报
            BeaconEvent beaconEvent = BeaconEvent.builder()
                    .withIsSucceed(isSuccess)
                    .withCode(eventName)
                    .withType(EventType.REALTIME)
                    .withParams(reportParams)
                    .build();

            //归总上报渠道
            BeaconEvent beaconEventTencent = BeaconEvent.builder()
                    .withIsSucceed(isSuccess)
                    .withAppKey(TUNNEL_APPKEY)
                    .withCode(eventName.replace("YSDK_", "").replace("ysdk", ""))
                    .withType(EventType.REALTIME)
                    .withParams(reportParams)
                    .build();

            // Only the business-key result is returned; the tunnel send's result is ignored. Both
            // events carry reportParams as their parameters.
            EventResult eventResult = BeaconReport.getInstance().report(beaconEvent);
            BeaconReport.getInstance().report(beaconEventTencent);

            return eventResult.isSuccess();
        } else {
            Logger.w(TAG, "beacon module is closed!");
        }

        return false;
    }

    @Override
    public String getIMEI() {
        // Returns an empty string when reading the device IMEI throws.
        String Imei = "";
        try {
            Imei = DeviceUtils.getImei(YSDKSystem.getInstance().getApplicationContext());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Imei;
    }

    @Override
    public void switchBeaconStrategy(boolean allowCollect) {
        Logger.d(TAG, "switchBeaconStrategy " + allowCollect);
        setupCollectPermission(allowCollect);
    }

    /**
     * After each login notification, sets the Beacon user id to the login's open id. A null login
     * result is ignored, and with beacon off only a warning is logged.
     */
    private class UserInnerLoginListenerImp implements UserInnerLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet != null) {
                if (useBeacon) {
                    UserAction.setUserID(loginRet.open_id);
                } else {
                    Logger.w(TAG, "beacon module is closed!");
                }
            }
        }

    }
}
