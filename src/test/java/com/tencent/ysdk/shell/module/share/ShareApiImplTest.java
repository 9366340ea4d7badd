package com.tencent.ysdk.shell.module.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.tmgp.zyqwdhdpl.R;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.share.impl.SharePanelView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.*;

import host.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareApiImplTest {
    private static final String QQ = "com.tencent.mobileqq", WX = "com.tencent.mm", T = "t", S = "s", U = "http://x";
    private BackendServer server;
    private Activity activity;
    private ShareApiImpl api;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // The module manager and share API are dropped so each test builds them again for its own
        // activity.
        ReflectionHelpers.setStaticField(ModuleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ShareApiImpl.class, "instance", null);
        server = BackendServer.start(new File("stubs/backend"));
        // commit() writes synchronously, so the domain is stored before the activity starts the
        // SDK.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = ShareApiImpl.getInstance();
        api.regShareCallBack(new ShareCallBack() {
            public void onSuccess(String c) { results.add("ok " + c); }
            public void onCancel(String c) { results.add("cancel " + c); }
            public void onError(String c, String msg) { results.add("error " + c); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The main looper is idled first so that posted show and dismiss steps have run. Returns null
     * when no SharePanelView window is open.
     */
    private static SharePanelView panel() {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            if (g.getRootView(name) instanceof SharePanelView) return (SharePanelView) g.getRootView(name);
        }
        return null;
    }

    private static Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) panel().findViewById(R.id.com_tencent_ysdk_screenshot)).getDrawable()).getBitmap();
    }

    @Test
    public void shareAndCaptureOpenThePanel() {
        // With a null first argument the bbs entry stays hidden. A screen capture shows it.
        api.share(null, T, S, U);
        assertEquals(View.GONE, panel().findViewById(R.id.com_tencent_ysdk_bbs).getVisibility());
        // A tap on the panel itself closes it, as the last test checks.
        panel().performClick();
        api.captureScreen();
        assertEquals(View.VISIBLE, panel().findViewById(R.id.com_tencent_ysdk_bbs).getVisibility());
        // The default capture is as wide as the activity's decor view.
        assertEquals(activity.getWindow().getDecorView().getWidth(), shown().getWidth());
        panel().performClick();
        Bitmap mine = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        api.setScreenCapturer(() -> mine);
        api.captureScreen();
        // A capturer's bitmap is shown as given, not redrawn.
        assertSame(mine, shown());
    }

    @Test
    public void sharesGoToTheAppsAndResultsReachTheCallBack() {
        api.shareToQQFriend(null, T, S, U);
        api.shareURLToWXTimeline(T, S, U, null, null);
        // With neither app installed, no share starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        for (String pkg : new String[]{QQ, WX}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        Runnable[] calls = {
                () -> api.shareToQQFriend(null, T, S, U),
                () -> api.shareURLToQQFriend(T, S, U, null, null),
                () -> api.shareToQZone(null, T, S, U),
                () -> api.shareURLToQZone(T, S, U, null, null),
                () -> api.shareToWXFriend(null, T, S, U),
                () -> api.shareURLToWXFriend(T, S, U, null, null),
                () -> api.shareToWXTimeline(null, T, S, U),
                () -> api.shareURLToWXTimeline(T, S, U, null, null)};
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The first four calls go to QQ and the last four to WeChat. Each shared text must
            // contain the URL.
            assertEquals(i < 4 ? QQ : WX, sent.getPackage());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(U));
        }
        // Only an intent that carries errCode counts as a WeChat callback.
        assertFalse(api.checkWXCallBack(new Intent()));
        assertTrue(api.checkWXCallBack(new Intent().putExtra("errCode", -2)));
        // Each panel entry id is followed by the package it must open. bbs goes through QQ.
        String[] entries = {"bbs", QQ, "wx", WX, "wx_time_line", WX, "qq", QQ, "qzone", QQ};
        ShadowActivity.IntentForResult sent = null;
        for (int i = 0; i < entries.length; i += 2) {
            api.captureScreen();
            panel().findViewById(Res.id("com_tencent_ysdk_" + entries[i])).performClick();
            sent = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(entries[i + 1], sent.intent.getPackage());
            // The panel closes after every tap.
            assertNull(panel());
        }
        assertEquals("正在分享...", ShadowToast.getTextOfLatestToast());
        assertEquals("image/*", sent.intent.getType()); // the captured picture goes with it
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        // The two errors come from the shares tried before the apps were installed. The cancel
        // comes from errCode -2, and the success from the QZone result.
        assertEquals("[error QQFriend, error WXTimeline, cancel WXTimeline, ok QZone]", results.toString());
    }

    @Test
    public void tapOnEmptyAreaClosesWithoutToast() {
        api.share(null, T, S, U);
        int toasts = ShadowToast.shownToastCount();
        panel().performClick();
        assertNull(panel());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
