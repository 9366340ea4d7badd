package com.tencent.ysdk.shell.module.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.share.impl.SharePanelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import host.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ShareApiImplTest {
    private static final String QQ = "com.tencent.mobileqq", WX = "com.tencent.mm";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Activity activity;
    private ShareApiImpl api;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[]{ModuleManager.class, ShareApiImpl.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = BackendServer.start(folder.getRoot());
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, 0).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = ShareApiImpl.getInstance();
        api.regShareCallBack(new ShareCallBack() {
            public void onSuccess(String channel) { results.add("ok " + channel); }
            public void onCancel(String channel) { results.add("cancel " + channel); }
            public void onError(String channel, String msg) { results.add("error " + channel); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharePanelView panel() {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            if (g.getRootView(name) instanceof SharePanelView) return (SharePanelView) g.getRootView(name);
        }
        return null;
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void shareAndCaptureOpenThePanel() {
        api.share(null, "t", "s", "http://x");
        assertEquals(View.GONE, panel().findViewById(R.id.com_tencent_ysdk_bbs).getVisibility());
        panel().performClick();
        api.captureScreen();
        assertEquals(View.VISIBLE, panel().findViewById(R.id.com_tencent_ysdk_bbs).getVisibility());
        Bitmap shown = ((BitmapDrawable) ((ImageView) panel().findViewById(R.id.com_tencent_ysdk_screenshot)).getDrawable()).getBitmap();
        assertEquals(activity.getWindow().getDecorView().getWidth(), shown.getWidth());
        panel().performClick();
        Bitmap mine = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        api.setScreenCapturer(() -> mine);
        api.captureScreen();
        assertSame(mine, ((BitmapDrawable) ((ImageView) panel().findViewById(R.id.com_tencent_ysdk_screenshot)).getDrawable()).getBitmap());
    }

    @Test
    public void sharesGoToTheAppsAndResultsReachTheCallBack() {
        api.shareToQQFriend(null, "t", "s", "http://x");
        api.shareURLToWXTimeline("t", "s", "http://x", null, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        install(QQ);
        install(WX);
        int[] entries = {R.id.com_tencent_ysdk_bbs, R.id.com_tencent_ysdk_wx, R.id.com_tencent_ysdk_wx_time_line,
                R.id.com_tencent_ysdk_qq, R.id.com_tencent_ysdk_qzone};
        String[] entryApps = {QQ, WX, WX, QQ, QQ};
        for (int i = 0; i < entries.length; i++) {
            api.captureScreen();
            panel().findViewById(entries[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(entryApps[i], sent.getPackage());
            assertNull(panel());
        }
        assertEquals("正在分享...", ShadowToast.getTextOfLatestToast());
        Runnable[] calls = {
                () -> api.shareToQQFriend(null, "t", "s", "http://x"),
                () -> api.shareURLToQQFriend("t", "s", "http://x", null, null),
                () -> api.shareToQZone(null, "t", "s", "http://x"),
                () -> api.shareURLToQZone("t", "s", "http://x", null, null),
                () -> api.shareToWXFriend(null, "t", "s", "http://x"),
                () -> api.shareURLToWXFriend("t", "s", "http://x", null, null),
                () -> api.shareToWXTimeline(null, "t", "s", "http://x"),
                () -> api.shareURLToWXTimeline("t", "s", "http://x", null, null)};
        ShadowActivity.IntentForResult sent = null;
        for (int i = 0; i < calls.length; i++) {
            calls[i].run();
            sent = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(i < 4 ? QQ : WX, sent.intent.getPackage());
            assertTrue(sent.intent.getStringExtra(Intent.EXTRA_TEXT).contains("http://x"));
        }
        assertFalse(api.checkWXCallBack(new Intent()));
        assertTrue(api.checkWXCallBack(new Intent().putExtra("errCode", -2)));
        api.shareToQZone(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "t", "s", "http://x");
        api.onActivityResult(sent.requestCode, Activity.RESULT_OK, null);
        assertEquals("[error QQFriend, error WXTimeline, cancel WXTimeline, ok QZone]", results.toString());
    }

    @Test
    public void tapOnEmptyAreaClosesWithoutToast() {
        api.share(null, "t", "s", "http://x");
        int toasts = ShadowToast.shownToastCount();
        panel().performClick();
        assertNull(panel());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
