package com.tencent.ysdk.shell.module.cloud.impl;

import static com.tencent.ysdk.shell.module.stat.StatTestEnv.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

import host.BackendServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Uses fresh, events, last and waitFor from StatTestEnv. stop() assumes every test calls answer()
 * at least once.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;

    /**
     * The first call starts the server on the temporary root. Later calls only rewrite
     * pull_config.json.
     */
    private void answer(String json) throws Exception {
        if (server == null) {
            server = BackendServer.start(tmp.getRoot());
        }
        Files.write(new File(tmp.getRoot(), "pull_config.json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * A success answer whose only cloud setting is the icon switch.
     */
    private static String conf(String icon) {
        return "{\"ret\":0,\"msg\":\"ok\",\"time\":\"1\",\"data\":{\"sdk_conf\":{\"YSDK_ICON_SWITCH\":\"" + icon + "\"}}}";
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void initAndLoginPullConfigFromBackend() throws Exception {
        answer(conf("0"));
        fresh(server.url(), "{}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertEquals(1, events("YSDK_Switch_Request").size());
        // The default of true turns false only after the cloud value "0" has been applied.
        waitFor(() -> !Config.isSwitchEnabled("YSDK_ICON_SWITCH", true));
        assertEquals("0", last("YSDK_Switch_Receive").params.get("icon_switch_status"));
        assertEquals("0", last("YSDK_CLOUD").params.get("scene"));
        assertEquals("/cloud/pull_config", last("YSDK_CGI_RealTime").params.get("cmd")); // YSDKServer's report
        // Dropping the instance makes the next read load the config again. The switch staying off
        // shows that the pulled value was stored.
        Field kept = ConfigManager.class.getDeclaredField("instance"); // the next start
        kept.setAccessible(true);
        kept.set(null, null);
        assertFalse(Config.isSwitchEnabled("YSDK_ICON_SWITCH", true));

        // Sign-in pulls again, reported with scene 1 and the openid.
        answer(conf("1"));
        UserLoginRet login = new UserLoginRet();
        login.ret = login.flag = 0;
        login.open_id = "oid";
        UserModule.get().onLoginResult(login, null);
        waitFor(() -> Config.isSwitchEnabled("YSDK_ICON_SWITCH", false));
        assertEquals("1", last("YSDK_CLOUD").params.get("scene"));
        assertEquals("oid", last("YSDK_CLOUD").params.get("openid"));
    }

    @Test
    public void failedAnswerIsReportedWithItsRet() throws Exception {
        answer("{\"ret\":1002,\"msg\":\"bad\"}");
        // The local config sets the switch to 0. A failed pull must keep that value and report ret
        // 1002 as request_status.
        fresh(server.url(), "{\"YSDK_ICON_SWITCH\":\"0\"}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        waitFor(() -> last("YSDK_Switch_Receive") != null
                && "1002".equals(last("YSDK_Switch_Receive").params.get("request_status")));
        assertFalse(last("YSDK_Switch_Receive").succeed);
        assertFalse(Config.isSwitchEnabled("YSDK_ICON_SWITCH", true));
    }

    /**
     * Turns waking on, once a day, with the given minimum version. It then pulls and returns the
     * activity started, or null.
     */
    private Intent wake(String minVer) {
        ConfigManager.getInstance().parseCloudConf("{\"YSDK_WAKE_SWITCH\":\"1\",\"YSDK_WAKE_TIMES\":\"1\","
                + "\"YSDK_WAKE_YYB_MIN_VER\":\"" + minVer + "\"}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wakeUpFollowsVersionAndTodaysCount() throws Exception {
        answer("{}");
        fresh(server.url(), "{}");
        // Installs the target package at version 100 with a launcher activity so the wake-up can
        // resolve it.
        String pkg = "com.tencent.android.qqdownloader";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, filter);

        assertEquals(main, wake("100").getComponent());
        long kept = (Long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0L);
        assertTrue(System.currentTimeMillis() - kept < 5000);
        assertNull(wake("100")); // today's one wake-up used
        // Moves the last wake back 2 * 24 * 3600 * 1000 = 172,800,000 ms, which counts as an
        // earlier day.
        AppSharePreferenceMgr.put("KEY_LAST_WAKE_TIME_STAMP", kept - 2 * 24 * 3600 * 1000L);
        // The minimum of 101 is above the installed 100, so there is no wake-up even on a new day.
        assertNull(wake("101")); // store too old
        assertNotNull(wake("100")); // a new day
        // The count restarts at 1 on the new day instead of growing to 2.
        assertEquals(1, AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0));
    }
}
