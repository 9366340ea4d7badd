/*
 * Builds and sends statistics events. The public report methods gather page fields, event-type
 * fields and login fields, and then all of them funnel into reportBeaconData. That method merges
 * caller params, sandbox identifiers and common parameters into one map and hands it to StatApi.
 * When that hand-off returns false, the same event is re-sent straight through Beacon together
 * with a YSDK_Report_Fail marker event. Timing arguments are start timestamps in milliseconds, and
 * they are turned into elapsed time at report time. A deprecated game-duration path keeps a static
 * start time between calls and samples successful reports before sending them.
 */
package com.tencent.ysdk.shell.module.stat;

import android.util.Log;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {

    private static final String LOG_PARAM_GAMETIME = "gameTime";
    private static final String LOG_PARAM_LOCALTIME = "localTime";
    /**
     * Start of the current play session in epoch milliseconds. It is set only by
     * reportGameDurationEvent on create or restart events and is read by its other events. Because
     * it is static, it is shared across all callers.
     */
    private static long sGameStartTime = 0;
    public static final String EVENT_LAUNCHER_LOGIN = "YSDK_User_Login_LauncherLogin";
    public static final String EVENT_TIMER_LOGIN = "YSDK_User_Login_TimerLogin";
    public static final String EVENT_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin";
    public static final String EVENT_MSGBOX_REQUEST = "YSDK_MsgBox_Request";
    public static final String EVENT_MSG_PUSH_RESPONSE = "YSDK_MSG_PUSH_RESPONSE";
    public static final String EVENT_FIRST_LOGIN = "YSDK_User_Login_FirstLogin";
    public static final String EVENT_FIRST_SCAN_LOGIN = "YSDK_User_Login_FirstScanLogin";
    public static final String EVENT_USER_INFO = "YSDK_User_UserInfo";
    public static final String EVENT_MSGBOX_REQUEST_RECEIVE = "YSDK_MsgBox_Request_Receive";
    public static final String EVENT_H5_SHARE_URL = "YSDK_H5_SHARE_URL";
    public static final String EVENT_IMMERSIVE_ICON = "YSDK_ImmersiveIcon";
    public static final String EVENT_ICON = "YSDK_Icon";
    public static final String EVENT_MSG_BOX = "YSDK_MsgBox";
    public static final String EVENT_FILE_MONITOR_INFO = "YSDK_FILE_MONITOR_INFO ";
    public static final String EVENT_SDK_FIX = "YSDK_System_Fix";
    public static final String EVENT_PUSH = "YSDK_PUSH";
    public static final String EVENT_USER_GAME_DURATION = "YSDK_Game_GameTime";
    public static final String EVENT_SDK_INIT = "YSDK_System_Init";
    public static final String EVENT_SANDBOX_LOCAL_INSTALL = "YSDK_Sandbox_local_install";
    public static final String EVENT_SANDBOX_LAUNCH = "YSDK_SANDBOX_LAUNCH";
    public static final String EVENT_CLOUD = "YSDK_CLOUD";
    public static final String EVENT_AD = "YSDK_AD";
    public static final String EVENT_PAY_DISABLE = "YSDK_Pay_Disable";
    public static final String EVENT_PAY_BUYGOODS = "YSDK_Pay_BuyGoods";
    public static final String EVENT_PAY_RECHARGE = "YSDK_Pay_ReCharge";
    public static final String EVENT_PAY_Notify = "YSDK_Pay_Notify";

    /**
     * Game lifecycle codes passed to reportGameDurationEvent and sent as gameType. Only 1 and 2
     * reset the start time; every other value reports a duration.
     */
    public static final int GameEventOnCreate = 1;
    public static final int GameEventOnRestart = 2;
    public static final int GameEventOnStop = 3;
    public static final int GameEventOnDestroy = 4;
    public static final int GameEventTimer = 5;

    /**
     * Reports a page-level event for the currently recorded login. page_type must be non-null
     * because its val() is read unconditionally. event_type may be null, in which case neither
     * event_type nor event_target is added. Keys in reportParams override these page fields when a
     * name matches, because they are merged in later.
     */
    public static void reportPageData(String eventName, int retCode, String desc,
                                      Map<String, String> reportParams,
                                      long costTime,
                                      boolean isServiceStat,
                                      StatConstants.PageType page_type,
                                      String page_id,
                                      String pv_id,
                                      StatConstants.EventType event_type,
                                      String event_target) {
        HashMap<String, String> beaconParams = new HashMap<String, String>();
        beaconParams.put("page_id", page_id);
        beaconParams.put("page_type", page_type.val());
        beaconParams.put("pv_id", pv_id);
        if(event_type != null) {
            beaconParams.put("event_type", event_type.val());
            beaconParams.put("event_target", event_target);
        }
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportBeaconData(eventName, retCode, desc, loginRet.platform, loginRet.open_id, beaconParams, reportParams, costTime, isServiceStat);
    }

    /**
     * Convenience form that takes the platform and open id from the stored login record instead of
     * from the caller.
     */
    public static void reportEventData(String eventName, int retCode, String desc,
                                      Map<String, String> reportParams,
                                      long costTime,
                                      boolean isServiceStat,
                                      StatConstants.EventType event_type,
                                      String event_target) {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportEventData(eventName, retCode, desc, loginRet.platform, loginRet.open_id, reportParams, costTime, isServiceStat, event_type, event_target);
    }

    public static void reportEventData(String eventName, int retCode, String desc, int platform, String openId, Map<String, String> reportParams,
                                      long costTime,
                                      boolean isServiceStat,
                                      StatConstants.EventType event_type,
                                      String event_target) {
        // A fresh map is built on each call because reportBeaconData writes into the map it
        // receives. event_type and event_target are added only when event_type is given.
        HashMap<String, String> beaconParams = new HashMap<String, String>();
        if(event_type != null) {
            beaconParams.put("event_type", event_type.val());
            beaconParams.put("event_target", event_target);
        }
        reportBeaconData(eventName, retCode, desc, platform, openId, beaconParams, reportParams, costTime, isServiceStat);
    }

    /**
     * Single funnel for every report method in this class. costTime is a start timestamp, not a
     * duration, and only retCode 0 counts as success. The beaconParams map is written into in
     * place and becomes the merged parameter set that is sent.
     */
    private static void reportBeaconData(String eventName, int retCode, String desc, int platform, String openId,
                                         Map<String, String> beaconParams,
                                         Map<String, String> reportParams,
                                         long costTime,
                                         boolean isServiceStat) {
        boolean isSuccess = retCode == 0;
        // Example: a costTime of 1000 and a current time of 1450 give an fcost of 450. A costTime
        // of 0 or below means no timing and yields -1.
        long fcost = costTime > 0 ? System.currentTimeMillis() - costTime : -1;

        // 以 beaconParams 为基础合并所有上报参数
        Map<String, String> allParams = beaconParams;
        if (allParams == null) {
            allParams = new HashMap<String, String>();
        }

        // Sandbox runs tag the event with device identifiers and runEnv=sandbox. These are put in
        // before reportParams, so a caller's key with the same name wins.
        if (SandboxConfig.isSandboxEnv()) {
            allParams.put("qimei", StatApi.getQImei());
            allParams.put("qimei36", DeviceUtils.getQImei36());
            allParams.put("runEnv", "sandbox");
        }

        if (reportParams != null) {
            allParams.putAll(reportParams);
        }

        // The common parameters are added in this fixed order. If one step throws, the later steps
        // are skipped, an error event is reported with the failing event's name, and the event is
        // still sent with whatever was added so far. Because reportStatError writes into this same
        // map, the stack trace and exception fields also travel with this event.
        try {
            StatCommonParam.addBizId(allParams);
            StatCommonParam.addNormalParam(retCode, desc, platform, openId, allParams);
            StatCommonParam.addUserLogParams(allParams, openId, platform);
            StatCommonParam.addDeviceLogParams(allParams);
            StatCommonParam.addAppLogParams(allParams);
            StatCommonParam.addSequenceLogParams(allParams);
            StatCommonParam.addEventLogParams(allParams, eventName, costTime, retCode, desc, platform, reportParams);
            StatCommonParam.addLocationLogParams(allParams);
            StatCommonParam.addPluginParams(allParams);
        } catch (final Throwable e) {
            allParams.put("failedEventName", eventName);
            reportStatError(allParams, e);
        }

        // The merged map fills the first map argument and the caller's own reportParams fill the
        // second. isServiceStat is passed through as the last argument.
        boolean result = StatApi.getInstance().reportEvent(eventName, isSuccess, fcost, -1, allParams, reportParams,
                isServiceStat);

        // This path runs only if the report call returns false. In that case the event is sent
        // again directly through Beacon, without going through StatApi.
        if (!result) {
            // 上报失败时直接通过 Beacon 接口补报失败事件
            Map<String, String> log = new HashMap<String, String>();
            log.put("failedEventName", eventName);
            // The fail event names the failed event; the tunnel event carries the merged params.
            BeaconEvent failedBeaconEvent = BeaconEvent.builder().withIsSucceed(false).withCode
                    ("YSDK_Report_Fail").withType(EventType.REALTIME).withParams(log).build();

            // The retry uses the tunnel app key and the event name with YSDK_ and ysdk removed, so
            // YSDK_Pay_BuyGoods becomes Pay_BuyGoods. It carries the full merged map and is always
            // marked as not succeeded.
            BeaconEvent beaconEvent = BeaconEvent.builder().withIsSucceed(false).withAppKey("YOUR_BEACON_TUNNEL_APPKEY")
                    .withCode(eventName.replace("YSDK_", "").replace("ysdk", "")).withType(EventType.REALTIME).withParams(allParams).build();

            // The marker event is sent before the retried event, and neither result is checked.
            BeaconReport.getInstance().report(failedBeaconEvent);
            BeaconReport.getInstance().report(beaconEvent);
        }
    }

    /**
     * Reports a YSDK_Report_Error event carrying the stack trace of e. A null map is replaced with
     * a new one. Otherwise the given map itself gains the failedEventMessage and exception fields,
     * so the caller sees them afterwards.
     */
    public static void reportStatError(Map<String, String> reportParams, final Throwable e) {
        if (reportParams == null) {
            reportParams = new HashMap<String, String>();
        }

        reportParams.put("failedEventMessage", Log.getStackTraceString(e));
        StatCommonParam.addExceptionParam(reportParams);
        StatApi.getInstance().reportEvent("YSDK_Report_Error", false, -1, -1, reportParams, null, true);
    }

    @Deprecated
    private static void randomReportApiEvent(final String apiCode, final int retCode, final String desc,
                                             final int platFormId, final String openid,
                                             final Map<String, String> reportParams,
                                             long costTime,
                                             boolean isServiceStat,
                                             int limit) {
        // Sampling applies only to successful reports; when retCode is not 0, the event always
        // goes straight to reportApiEventWithDeviceInfo.
        final boolean success = retCode == 0;
        // 上报频率配置
        String frequenceControl = Config.readConfig("YSDK_STAT_REPORT_FREQUENCE", "");

        if (success) {

            int frequence = 0;
            // A config value that parses to a positive integer replaces the caller's limit. An
            // empty, non-numeric or non-positive value keeps the caller's limit. For example, a
            // config of "20" makes the limit 20, while an empty config keeps the 10 passed by
            // reportGameDurationEvent.
            if (!YSDKTextUtils.ckIsEmpty(frequenceControl)) {
                try {
                    frequence = Integer.parseInt(frequenceControl);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            limit = (frequence > 0) ? frequence : limit;
            int randomNum = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, limit);
            // A success is sent only when the number drawn with this limit is not below the limit.
            // Otherwise the skip is logged and the event is dropped.
            if (randomNum < limit) {
                Logger.d("YSDK SModule", apiCode + " st skiped ,randomNum is:" + randomNum);
                return;
            }
        }
        reportApiEventWithDeviceInfo(apiCode, retCode, desc, platFormId, openid, reportParams, costTime, isServiceStat);
    }

    /**
     * Uses the stored login's platform and open id and adds no page or event-type fields. The null
     * beaconParams makes reportBeaconData start from an empty map.
     */
    public static void reportApiEventWithDeviceInfo(String eventId, int retCode, String desc, final Map<String,
            String> reportParams, long costTime, boolean isServiceStat) {
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
        reportBeaconData(eventId, retCode, desc, loginRet.platform, loginRet.open_id, null, reportParams, costTime, isServiceStat);
    }

    public static void reportApiEventWithDeviceInfo(String apiCode, int retCode, String desc, int platFormId,
                                                    String openid, final Map<String, String> reportParams, long costTime,
                                                    boolean isServiceStat) {
        reportBeaconData(apiCode, retCode, desc, platFormId, openid, null, reportParams, costTime, isServiceStat);
    }


    public static void reportApiEventWithDeviceInfo(String apiCode, int retCode, String desc,
                                                    final Map<String, String> reportParams) {
        // Passes the current time as costTime, so the reported elapse is close to zero, and marks
        // the event as a service stat.
        reportApiEventWithDeviceInfo(apiCode, retCode, desc, reportParams, System.currentTimeMillis(), true);
    }


    /**
     * 统计游戏时长
     * <p>
     * onCreate / onRestart 时记录开始时间，其他事件上报距开始时间的秒数
     *
     * @deprecated
     */
    @Deprecated
    public static void reportGameDurationEvent(int gameEvent) {
        long currentTime = System.currentTimeMillis();
        long duration = 0;

        // Create and restart only reset the start time. Duration stays 0, so the check below
        // returns without reporting.
        if (gameEvent == GameEventOnCreate || gameEvent == GameEventOnRestart) {
            sGameStartTime = currentTime;
        } else {
            // Counts whole seconds since the last reset, truncated. A start of 10000 and a current
            // time of 15500 give 5, and 1999 ms gives 1.
            duration = (currentTime - sGameStartTime) / 1000;
        }

        if (duration < 1) {
            // 时长不足1秒则不上报数据
            return;
        }

        Logger.d("YSDK_Game_Duration", "Game duration, duration " + duration);

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameType", String.valueOf(gameEvent));
        params.put(LOG_PARAM_GAMETIME, String.valueOf(duration));
        params.put(LOG_PARAM_LOCALTIME, String.valueOf(currentTime));

        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();

        // Reports with success code 0, so the event goes through the sampling gate with a default
        // limit of 10. Passing the current time as costTime gives a near-zero elapse, and the
        // event is not a service stat.
        randomReportApiEvent(EVENT_USER_GAME_DURATION, 0, "", loginRet.platform, loginRet.open_id, params,
                             System.currentTimeMillis(), false, 10);
    }

}
