package com.tencent.ysdk.shell.module.cloud.impl;

import static com.tencent.ysdk.shell.module.stat.StatTestEnv.events;
import static com.tencent.ysdk.shell.module.stat.StatTestEnv.fresh;
import static com.tencent.ysdk.shell.module.stat.StatTestEnv.last;
import static com.tencent.ysdk.shell.module.stat.StatTestEnv.waitFor;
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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingsManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void answer(File dir, String iconSwitch) throws Exception {
        Files.write(new File(dir, "pull_config.json").toPath(), ("{\"ret\":0,\"flag\":0,\"msg\":\"ok\",\"time\":\"1\","
                + "\"data\":{\"sdk_conf\":{\"YSDK_ICON_SWITCH\":\"" + iconSwitch + "\"}}}").getBytes("UTF-8"));
    }

    @Test
    public void initAndLoginPullConfigFromBackend() throws Exception {
        File dir = tmp.newFolder();
        answer(dir, "0");
        BackendServer server = BackendServer.start(dir);
        try {
            fresh(server.url(), "{}");
            assertTrue(Config.isSwitchEnabled("YSDK_ICON_SWITCH", false));
            CloudSettingsManager.getInstance().pullCloudSettings(0);
            assertEquals(1, events("YSDK_Switch_Request").size());
            waitFor(() -> !Config.isSwitchEnabled("YSDK_ICON_SWITCH", true));
            Map<String, String> p = last("YSDK_Switch_Receive").params;
            assertEquals("0", p.get("icon_switch_status"));
            assertTrue(p.get("switch_status").contains("YSDK_ICON_SWITCH"));
            assertEquals("0", last("YSDK_CLOUD").params.get("scene"));
            assertEquals("/cloud/pull_config", last("YSDK_CGI_RealTime").params.get("cmd"));

            answer(dir, "1");
            UserLoginRet login = new UserLoginRet();
            login.ret = 0;
            login.flag = 0;
            login.open_id = "oid";
            login.platform = 1;
            UserModule.get().onLoginResult(login, null);
            waitFor(() -> Config.isSwitchEnabled("YSDK_ICON_SWITCH", false));
            Map<String, String> cloud = last("YSDK_CLOUD").params;
            assertEquals("1", cloud.get("scene"));
            assertEquals("oid", cloud.get("openid"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedAnswerIsReportedWithItsRet() throws Exception {
        BackendServer server = BackendServer.start(tmp.newFolder());
        try {
            fresh(server.url(), "{\"YSDK_ICON_SWITCH\":\"0\"}");
            CloudSettingsManager.getInstance().pullCloudSettings(0);
            waitFor(() -> last("YSDK_Switch_Receive") != null
                    && "404".equals(last("YSDK_Switch_Receive").params.get("request_status")));
            assertFalse(last("YSDK_Switch_Receive").succeed);
            assertEquals("404", last("YSDK_CLOUD").params.get("ret"));
            assertFalse(Config.isSwitchEnabled("YSDK_ICON_SWITCH", true));
        } finally {
            server.stop();
        }
    }

    @Test
    public void wakeUpFollowsSwitchVersionAndTodaysCount() throws Exception {
        fresh("http://127.0.0.1:1", "{\"YSDK_WAKE_SWITCH\":\"1\",\"YSDK_WAKE_TIMES\":\"1\",\"YSDK_WAKE_YYB_MIN_VER\":\"100\"}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertNull(app.getNextStartedActivity()); // store not installed

        String pkg = "com.tencent.android.qqdownloader";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = 100;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);

        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertEquals(main, app.getNextStartedActivity().getComponent());
        assertEquals(1, AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0));
        long kept = (Long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0L);
        assertTrue(System.currentTimeMillis() - kept < 5000);
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertNull(app.getNextStartedActivity()); // today's count used up

        AppSharePreferenceMgr.put("KEY_LAST_WAKE_TIME_STAMP", kept - 2 * 24 * 3600 * 1000L);
        ConfigManager.getInstance().parseCloudConf("{\"YSDK_WAKE_SWITCH\":\"1\",\"YSDK_WAKE_YYB_MIN_VER\":\"101\"}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertNull(app.getNextStartedActivity()); // store too old
        ConfigManager.getInstance().parseCloudConf("{\"YSDK_WAKE_SWITCH\":\"0\",\"YSDK_WAKE_YYB_MIN_VER\":\"100\"}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertNull(app.getNextStartedActivity()); // switched off
        ConfigManager.getInstance().parseCloudConf("{\"YSDK_WAKE_SWITCH\":\"1\",\"YSDK_WAKE_YYB_MIN_VER\":\"100\"}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertNotNull(app.getNextStartedActivity()); // a new day
        assertEquals(1, AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0));
    }
}
