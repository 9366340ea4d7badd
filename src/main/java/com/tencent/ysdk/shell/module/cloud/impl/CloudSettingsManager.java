package com.tencent.ysdk.shell.module.cloud.impl;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequest;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequestPara;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigResponse;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取配置的管理类
 */
public class CloudSettingsManager {
    
    private static final String TAG = "YSDK Settings";
    private static final String YSDK_SO_NAME = "YSDK";
    private static volatile CloudSettingsManager instance;

    private CloudSettingsManager() {
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    /**
     * 单例方法
     */
    public static CloudSettingsManager getInstance() {
        if (null == instance) {
            synchronized (CloudSettingsManager.class) {
                if (null == instance) {
                    instance = new CloudSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * 主动拉取配置信息
     */
    public void pullCloudSettings(int scene) {
        Logger.d(TAG, "pullCloudSettings：" + scene);
        PullConfigRequestPara requestPara = new PullConfigRequestPara();
        requestPara.appid = YSDKSystem.getInstance().getQQAppId();

        boolean needToRequest = false;

        switch (scene) {
            //使用默认拉取配置的ysdk场景: ysdk init
            case 0:
                requestPara.scene = 0;
                requestPara.soMd5 = getSoMd5();
                requestPara.channel = YSDKSystem.getInstance().getChannelId();
                requestPara.productModel = DeviceUtils.getModel();
                requestPara.qimei = StatApi.getQImei();
                requestPara.qimei36 = DeviceUtils.getQImei36();
                requestPara.os = String.valueOf(DeviceUtils.getOS());
                requestPara.osVersion = DeviceUtils.getSystemVersion();
                requestPara.sdkVersion = YSDKSystem.getInstance().getVersion();
                requestPara.appVersionName = YSDKSystem.getInstance().getGameVersionName();
                requestPara.appVersionCode = YSDKSystem.getInstance().getGameVersionCode();
                requestPara.apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());

                needToRequest = true;
                break;
            //登陆刷新场景:login success
            case 1:
                requestPara.scene = 1;
                UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
                if (loginRecord.flag == 0) {
                    requestPara.openid = loginRecord.open_id;
                    requestPara.platform = loginRecord.platform;
                    requestPara.regChannel = loginRecord.getRegChannel();

                    needToRequest = true;
                }
                break;
            default:
                break;
        }

        if (needToRequest) {
            PullConfigResponesHandler handler = new PullConfigResponesHandler(requestPara);
            PullConfigRequest request = new PullConfigRequest(requestPara, handler);
            YSDKServer.getInstance().doRequest(request);

            if (scene == 0) {
                pullCloudSettingsAfterStart();
            }

            //上报switch拉取情况, scene 0和1都会上报
            reportPullSwitchRequest();
        }
    }

    //ysdk init的时候取wakeUp相关开关
    private void pullCloudSettingsAfterStart() {

        Logger.d(TAG, "pullCloudSettingsAfterStart");
        boolean wakeUpSwitch = Config.readConfig("YSDK_WAKE_SWITCH", 0) == 1;
        int wakeUpTimes = Config.readConfig("YSDK_WAKE_TIMES", 3);
        int wakeUpRetryTimes = Config.readConfig("YSDK_WAKE_RETRY_TIMES", 3);
        long yybMinVer = CommonUtils.parseLong(Config.readConfig("YSDK_WAKE_YYB_MIN_VER", Long.toString(Long.MAX_VALUE)), Long.MAX_VALUE);
        long lastWakeUpTimeStamp = (Long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0L);
        int todayWakeUpTotalCount = (Integer) AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0);

        PackageInfo yybPackageInfo = APKListUtils.checkAppInstalled(YSDKSystem.getInstance().getApplicationContext(),
                "com.tencent.android.qqdownloader");

        LastWakeUpInfo lastWakeUpInfo = new LastWakeUpInfo(lastWakeUpTimeStamp, todayWakeUpTotalCount);
        WakeUpTaskParameter wakeUpTaskParameter = new WakeUpTaskParameter(wakeUpSwitch,
                wakeUpTimes,
                wakeUpRetryTimes,
                yybMinVer,
                yybPackageInfo,
                lastWakeUpInfo);

        WakeUpManager.getInstance().wakeUp(wakeUpTaskParameter);
    }

    private void parseSwitchAndFillReport(Map<String, String> params, String configInfo) {

        if (TextUtils.isEmpty(configInfo)) {
            return;
        }

        if (params == null) {
            params = new HashMap<String, String>();
        }

        try {
            Logger.d(TAG, "configInfo = " + configInfo);

            params.put("switch_status", configInfo);

            //switch拉取情况上报，话单字段名为icon_switch_status
            boolean iconSwitchConf = Config.isSwitchEnabled("YSDK_ICON_SWITCH", false);
            params.put("icon_switch_status", iconSwitchConf ? "1" : "0");

        } catch (Exception e) {
            Logger.e(TAG, e.getLocalizedMessage());
        }
    }

    public String getSoMd5() {
        Logger.d(TAG, "getSoMd5");
        String so_md5 = "";
        String nativeLibraryDir = "";
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                nativeLibraryDir = YSDKSystem.getInstance().getApplicationContext().getApplicationInfo().nativeLibraryDir;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String libPath;
        if (nativeLibraryDir == null || nativeLibraryDir.equals("")) {
            ClassLoader classLoader = YSDKSystem.getInstance().getActivity().getClassLoader();
            PathClassLoader pathClassLoader = (PathClassLoader) classLoader;
            libPath = pathClassLoader.findLibrary(YSDK_SO_NAME);
        } else {
            libPath = nativeLibraryDir + "/" + System.mapLibraryName(YSDK_SO_NAME);
        }

        File file = new File(libPath);
        Logger.d(TAG, file.exists());
        if (!file.exists()) {
            final String libName = System.mapLibraryName(YSDK_SO_NAME);
            Logger.d(TAG, libName);
            for (final String folder : this.mLibPaths) {
                final String path = folder + libName;
                if (new File(path).exists()) {
                    file = new File(path);
                    break;
                }
            }
        }

        Logger.d(TAG, file.toString());

        if (file.exists()) {
            so_md5 = MD5.getFileMD5(file);
        }

        Logger.d(TAG, so_md5);

        return so_md5;
    }

    private final String[] mLibPaths = initLibPaths();

    /**
     * 主动拉取结果的回调处理类
     */
    private class PullConfigResponesHandler implements HttpResponseHandler<PullConfigResponse> {
        private PullConfigRequestPara mRequestPara = null;

        public PullConfigResponesHandler(PullConfigRequestPara requestPara) {
            mRequestPara = requestPara;
        }

        @Override
        public void onResponse(PullConfigResponse response) {
            Logger.d(response.toString());
            if (response.ret == 0) {
                // 解析配置信息中的各个配置
                if (!YSDKTextUtils.ckIsEmpty(response.mConfigInfo)) {
                    Logger.d(TAG, "parse config");
                    // 解析特殊用户的几个开关
                    ConfigManager.getInstance().initSpecialConfig(mRequestPara.platform, mRequestPara.openid);
                    ConfigManager.getInstance().parseCloudConf(response.mConfigInfo);
                }
            }
            HashMap<String, String> extraMap = new HashMap<String, String>();
            extraMap.put("scene", String.valueOf(mRequestPara.scene));

            UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
            if (loginRecord.flag == 0) {
                StatHelper.reportApiEventWithDeviceInfo(
                        "YSDK_CLOUD",
                        response.flag,
                        response.msg,
                        loginRecord.platform,
                        loginRecord.open_id,
                        extraMap,
                        System.currentTimeMillis(),
                        false);
            } else {
                //未登录上报的open_id为空，platform使用请求参数中的platform
                StatHelper.reportApiEventWithDeviceInfo(
                        "YSDK_CLOUD",
                        response.flag,
                        response.msg,
                        mRequestPara.platform,
                        "",
                        extraMap,
                        System.currentTimeMillis(),
                        false);
            }

            //switch拉取情况上报
            reportPullSwitchResponse(response);
        }
    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        /**
         * 登录成功才去拉取配置
         */
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet.ret == 0 && loginRet.flag == 0) {
                CloudSettingsManager.this.pullCloudSettings(1);
            }
        }
    }

    /**
     * 上报拉取switch情况
     */
    private void reportPullSwitchRequest() {
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(loginRet);
        StatHelper.reportEventData("YSDK_Switch_Request", 0, "pull switch request",
                loginRet.platform, loginRet.open_id, null, 
                System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
    }
    
    private void reportPullSwitchResponse(PullConfigResponse response) {
        UserLoginRet loginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(loginRet);
        Map<String, String> params = new HashMap<String, String>();
        if (response == null) {
            params.put("request_status", String.valueOf(-1));
            params.put("error_code", String.valueOf(StatInterface.ErrorCode.PULL_CONFIG_RESPONSE_NULL.getErrorCode()));
            StatHelper.reportEventData("YSDK_Switch_Receive", -1, "pull switch response",
                    loginRet.platform, loginRet.open_id, params, 
                    System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
        } else if (response.ret == 0) {
            params.put("request_status", String.valueOf(0));
            parseSwitchAndFillReport(params, response.mConfigInfo);
            StatHelper.reportEventData("YSDK_Switch_Receive", 0, "pull switch response succ",
                    loginRet.platform, loginRet.open_id, params, 
                    System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
        } else {
            params.put("request_status", String.valueOf(response.ret));
            StatHelper.reportEventData("YSDK_Switch_Receive", -1, "pull switch response fail",
                    loginRet.platform, loginRet.open_id, params, 
                    System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
        }
    }

    private static String[] initLibPaths() {
        final String path = System.getProperty("java.library.path");
        if (path == null) {
            return null;
        }
        final String[] folders = path.split(":");
        for (int i = 0; i < folders.length; ++i) {
            if (!folders[i].endsWith("/")) {
                folders[i] += "/";
            }
        }
        return folders;
    }
}
