package com.tencent.ysdk.shell.module.icon.impl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import host.BackendServer;

/** Starts the SDK on a fresh activity against a backend folder (a copy of stubs/backend). */
public class IconTestSupport {
    /**
     * In the format, %1$s reuses uniq_id for jmp_url and the red point id. The last plain %s is
     * the third argument, last_ts.
     */
    public static final String ITEM = "{\"uniq_id\":\"%s\",\"title\":\"%s\",\"jmp_url\":\"https://example.com/%1$s\","
            + "\"pic_url\":\"https://example.com/p.png\",\"red_point\":{\"show_me\":1,\"has_red\":1,\"id\":\"%1$s\",\"last_ts\":\"%s\"}}";
    public static File folder;
    public static BackendServer server;

    /**
     * With no items, menu_list is empty.
     */
    public static String menu(String... items) {
        return "{\"ret\":0,\"data\":{\"static\":{\"icon_can_be_showed\":1,\"menu_list\":[" + String.join(",", items) + "]}}}";
    }

    /** Drops the SDK singletons a former test left behind. */
    public static void reset() throws Exception {
        // Entries are "class:field" after the "com.tencent.ysdk." prefix. Each static field is set
        // to null.
        for (String c : new String[]{"shell.module.ModuleManager:instance", "shell.module.icon.impl.IconManager:sInstance",
                "shell.module.icon.impl.floatingviews.FloatMenu:instance", "shell.module.icon.IconApiImpl:ourInstance",
                "shell.module.immersiveicon.ImmersiveIconApiImpl:instance", "shell.module.user.UserApi:instance",
                "shell.module.icon.impl.request.FlipSensorManager:instance"}) {
            Field f = Class.forName("com.tencent.ysdk." + c.split(":")[0]).getDeclaredField(c.split(":")[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    public static ActivityController<Activity> start(String menuJson) throws Exception {
        reset();
        // A new temporary copy on each start, so answer() never changes stubs/backend.
        folder = Files.createTempDirectory("icon").toFile();
        for (File f : new File("stubs/backend").listFiles()) {
            Files.copy(f.toPath(), new File(folder, f.getName()).toPath());
        }
        answer("get_menu", menuJson);
        server = BackendServer.start(folder);
        // Robolectric leaves this directory unset, so it is pointed at the copied folder.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getPath();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Init runs after the activity is set up.
        YSDKApi.init(false);
        return controller;
    }

    public static void answer(String name, String json) throws Exception {
        Files.write(new File(folder, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in as a guest and waits until the menu answer is handled and reported. */
    public static void login() throws Exception {
        // Counted before sign-in so the wait needs a new receive event, not one left from earlier.
        int before = reported("YSDK_Icon_Request_Receive");
        YSDKApi.login(ePlatform.Guest);
        waitFor(() -> reported("YSDK_Icon_Request_Receive") > before);
    }

    public static int reported(String code) {
        int n = 0;
        for (BeaconEvent e : BeaconReport.getInstance().events) {
            n += code.equals(e.code) ? 1 : 0;
        }
        return n;
    }

    /**
     * Tries up to 200 times with 20 ms sleeps, about 4 s, idling before each check. Fails the test
     * on timeout.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The shown views with this id name, one per window. */
    public static List<View> all(String id) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            // isShown skips views whose window or parent is hidden.
            View v = windows.getRootView(name).findViewById(Res.id(id));
            if (v != null && v.isShown()) {
                found.add(v);
            }
        }
        return found;
    }

    public static View find(String id) {
        List<View> found = all(id);
        return found.isEmpty() ? null : found.get(0);
    }

    public static View icon() {
        return find("com_tencent_ysdk_icon_image");
    }

    public static void touch(View icon, int action, float x, float y) {
        // Sent to the icon's window root with zero times and no meta state.
        icon.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    public static void tap(View icon) {
        // Down and up at the same point with no move, so it counts as a tap and not a drag.
        touch(icon, MotionEvent.ACTION_DOWN, 30, 180);
        touch(icon, MotionEvent.ACTION_UP, 30, 180);
    }

    public static String loadedUrl() {
        return shadowOf((WebView) find("com_tencent_ysdk_web_browser_webview")).getLastLoadedUrl();
    }
}
