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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/** Set-up shared by the stat and cloud tests: fresh singletons and modules, a cloud conf, no events. */
public class StatTestEnv {

    /**
     * The order matters. Singletons are cleared, the cloud conf is parsed, and the SDK and modules
     * are started. Events are cleared last so that startup events are not counted.
     */
    public static void fresh(String domain, String cloudConf) throws Exception {
        for (Class<?> c : new Class<?>[]{ModuleManager.class, StatApi.class, ReportApi.class, UserApi.class,
                CloudSettingsManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ConfigManager.getInstance().parseCloudConf(cloudConf);
        // This needs no real native libraries.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = "/tmp"; // as on a device
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), true);
        AppSharePreferenceMgr.put("key_debug_http_domain", domain);
        ModuleManager.getInstance().init();
        BeaconReport.getInstance().events.clear();
    }

    public static List<BeaconEvent> events(String code) {
        return BeaconReport.getInstance().events.stream().filter(e -> code.equals(e.code)).collect(Collectors.toList());
    }

    /**
     * Returns null when no event has this code. Otherwise it returns the most recent one.
     */
    public static BeaconEvent last(String code) {
        List<BeaconEvent> list = events(code);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Polls for up to 10 s of wall-clock time, idling the main looper each round, then asserts
     * once more so a timeout fails the test.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }
}
