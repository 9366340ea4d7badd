package com.tencent.ysdk.shell.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.util.Log;

import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ModuleManagerTest {
    private ModuleManager mm;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton gives each test a fresh manager and an empty module map.
        Field f = ModuleManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        mm = ModuleManager.getInstance();
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), true);
        // The cloud config starts empty before every test.
        ConfigManager.getInstance().parseCloudConf("{}");
    }

    private Map<?, ?> loaded() throws Exception {
        Field f = ModuleManager.class.getDeclaredField("mModules");
        f.setAccessible(true);
        return (Map<?, ?>) f.get(mm);
    }

    @Test
    public void initLoadsPreloadedModulesOthersOnDemand() throws Exception {
        // Before init, even a preloaded name gives null.
        assertNull(mm.getModuleByName("stat"));
        mm.init();
        assertTrue(loaded().keySet().containsAll(Arrays.asList("stat", "msgBox", "user_qq",
                "user_wx", "user_guest", "user", "pay", "immersiveIcon", "h5game", "icon")));
        // share is not preloaded; getModuleByName creates it on first request.
        assertFalse(loaded().containsKey("share"));
        assertNotNull(mm.getModuleByName("share"));
        assertNull(mm.getModuleByName(ModuleManager.YSDK_MODULE_NAME_REAL_NAME)); // no class for it
    }

    @Test
    public void moduleWithEmptyAppIdIsRefusedWithTip() throws Exception {
        // An empty QQ_APP_ID refuses only the QQ module. Other modules still load, and a toast
        // naming the key shows once the main looper runs.
        ConfigManager.getInstance().parseCloudConf("{\"QQ_APP_ID\":\"\"}");
        mm.init();
        assertNull(mm.getModuleByName("user_qq"));
        assertNotNull(loaded().get("user_wx"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("QQ_APP_ID"));
    }

    /**
     * Collects only ERROR-level lines of the self-check tag, one per line.
     */
    private String selfCheckErrors() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("YSDK_SELF_CHECK")) {
            if (i.type == Log.ERROR) sb.append(i.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void selfCheckReportsFaultsInDevDomainOnly() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        // The manifest asks only for INTERNET, the activity uses standard launch mode and handles
        // only orientation changes, and YSDK_URL points at loopback. Each of these should be
        // reported.
        shadowOf(pm).getInternalMutablePackageInfo(ctx.getPackageName()).requestedPermissions =
                new String[]{"android.permission.INTERNET"};
        ActivityInfo ai = pm.getActivityInfo(new ComponentName(ctx, MainActivity.class), 0);
        ai.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        ai.configChanges = ActivityInfo.CONFIG_ORIENTATION;
        shadowOf(pm).addOrUpdateActivity(ai);
        ConfigManager.getInstance().parseCloudConf("{\"YSDK_URL\":\"http://127.0.0.1:1\"}");

        // With the release domain the same faults report nothing.
        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdk.qq.com");
        mm.checkModuleConfig();
        assertEquals("", selfCheckErrors());

        AppSharePreferenceMgr.put("key_debug_http_domain", "https://ysdktest.qq.com");
        // With the test domain the same setup gives seven error lines, including the four names
        // checked below.
        mm.checkModuleConfig();
        String all = selfCheckErrors();
        assertEquals(all, 7, all.split("\n").length);
        for (String s : new String[]{"READ_PHONE_STATE", "ScreenOrientation", "singleTop", "YSDK_URL"}) {
            assertTrue(all, all.contains(s));
        }
        // a manifest with no permissions at all
        shadowOf(pm).getInternalMutablePackageInfo(ctx.getPackageName()).requestedPermissions = null;
        ShadowLog.clear();
        mm.checkModuleConfig();
        all = selfCheckErrors();
        assertEquals(all, 8, all.split("\n").length);
        assertTrue(all, all.contains("INTERNET") && all.contains("YSDK_URL"));
        // This resets the config for other tests.
        ConfigManager.getInstance().parseCloudConf("{}");
    }
}
