package com.tencent.ysdk.shell.module.stat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManager;
import com.tencent.ysdk.shell.module.report.ReportApi;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared set-up for the stat, report and cloud tests: fresh singletons, cloud conf, no events. */
public class StatTestEnv {

    public static void fresh(String domain, String cloudConf) throws Exception {
        for (Class<?> c : new Class<?>[]{ModuleManager.class, StatApi.class, ReportApi.class, UserApi.class,
                CloudSettingsManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ConfigManager.getInstance().parseCloudConf(cloudConf);
        AppSharePreferenceMgr.put("key_debug_http_domain", domain);
        // a device always has a native library folder; getSoMd5 reads it
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), true);
        ModuleManager.getInstance().init();
        BeaconReport.getInstance().events.clear();
    }

    public static List<BeaconEvent> events(String code) {
        List<BeaconEvent> list = new ArrayList<BeaconEvent>();
        for (BeaconEvent e : BeaconReport.getInstance().events) {
            if (code.equals(e.code)) {
                list.add(e);
            }
        }
        return list;
    }

    public static BeaconEvent last(String code) {
        List<BeaconEvent> list = events(code);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
