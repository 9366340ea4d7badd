package com.tencent.tmgp.zyqwdhdpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Laya.LayaSDK;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Drives the game activity through login against a local backend that serves the files of
 * stubs/backend. Each test gets its own copy, so edits to reply files stay in that test.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Copying into the temp folder lets a test rewrite check_token.json without touching the
        // shared files. If stubs/backend is missing, listFiles gives null and the loop throws.
        for (File f : new File("stubs/backend").listFiles()) {
            Files.copy(f.toPath(), new File(tmp.getRoot(), f.getName()).toPath());
        }
        server = BackendServer.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        // Whatever the app reads from nativeLibraryDir now comes from the copied files.
        app.getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
        // This points the SDK's HTTP domain at the local server. commit() writes it before the
        // activity below is built.
        app.getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        // Version 8.9 passes both the installed check and the 5.0 minimum, so QQ login goes on to
        // the backend.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.versionName = "8.9";
        shadowOf(app.getPackageManager()).installPackage(qq);
        // setup() runs the lifecycle through resume, so the login dialog already exists when a
        // test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps (about 5 s), running queued main-looper work each
     * round. The final idle runs work the last check left queued. A timeout does not fail here;
     * callers assert afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks QQ in the dialog; the QQ app answers with an openid; the backend checks it. */
    private MainActivity loginWithQQ() throws InterruptedException {
        MainActivity activity = controller.get();
        ShadowDialog.getLatestDialog().findViewById(R.id.qqlogin).performClick();
        // This is the intent QQ login started; it is answered as QQ would answer an OK login.
        Intent toQQ = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(toQQ, Activity.RESULT_OK,
                new Intent().putExtra("openid", "STUB_OPENID_0001").putExtra("access_token", "token"));
        // Waiting ends on either outcome, the engine bound to this activity or the login-failed
        // toast, so failure tests do not sit out the whole 5 s.
        waitFor(() -> LayaSDK.getInstance().getActivity() == activity
                || "登录失败，请重新再试".equals(ShadowToast.getTextOfLatestToast()));
        return activity;
    }

    /** What the engine stand-in logged: its setup and the call-backs to the script. */
    private static List<String> laya() {
        // Only the messages are kept, in the order they were logged.
        return ShadowLog.getLogsForTag("LayaSDK").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static int adLogs(String msg) {
        return (int) ShadowLog.getLogsForTag("AdService").stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void startSetsUpAdsAndShowsLoginDialog() {
        assertTrue(GDTAdSdk.isInitFor(RuntimeEnvironment.getApplication()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.qqlogin));
        assertNotNull(dialog.findViewById(R.id.wxlogin));
    }

    @Test
    public void savedLoginShowsNoDialog() {
        // The saved flag is set and earlier dialogs cleared before a second activity is built, so
        // the null check sees only that activity.
        SdCard.putBoolean(RuntimeEnvironment.getApplication(), "islogin", true);
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginStartsEngineSplashGameViewAndAds() throws Exception {
        MainActivity activity = loginWithQQ();
        assertSame(activity, LayaSDK.getInstance().getActivity());
        // One line only: the engine set up once and no call-back to the script yet.
        assertEquals(Arrays.asList("init Source"), laya());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.app_splash));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getGameView(), content.getChildAt(0));
        assertNotNull(activity.getGameView().findViewById(R.id.bannerview));
        assertEquals(1, adLogs("reward video loadAD"));
        assertEquals(1, adLogs("banner loadAD"));
        assertTrue(SdCard.getBoolean(activity, "islogin"));
    }

    @Test
    public void emptyOpenIdGivesToastAndNoGame() throws Exception {
        // Blanking the open id in the backend reply must give the toast, no game view, the dialog
        // still showing and no saved login record.
        String answer = new String(Files.readAllBytes(new File(tmp.getRoot(), "check_token.json").toPath()), "UTF-8");
        Files.write(new File(tmp.getRoot(), "check_token.json").toPath(),
                answer.replace("STUB_OPENID_0001", "").getBytes("UTF-8"));
        MainActivity activity = loginWithQQ();
        assertEquals("登录失败，请重新再试", ShadowToast.getTextOfLatestToast());
        assertNotSame(activity, LayaSDK.getInstance().getActivity());
        assertNull(activity.getGameView());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", AppSharePreferenceMgr.get("ysdk_login_record", ""));
    }

    @Test
    public void scriptShowsAndRemovesBannerAndGetsReward() throws Exception {
        MainActivity activity = loginWithQQ();
        ViewGroup bannerView = activity.getGameView().findViewById(R.id.bannerview);
        Source.showBanner();
        assertEquals(1, bannerView.getChildCount());
        Source.removeBanner();
        assertEquals(0, bannerView.getChildCount());
        Source.showRewardVideo();
        shadowOf(Looper.getMainLooper()).idle();
        Source.showRewardVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Each showRewardVideo call yields LayaToSDK:0 followed by LayaToSDK:1.
        assertEquals(Arrays.asList("init Source", "LayaToSDK:0", "LayaToSDK:1", "LayaToSDK:0", "LayaToSDK:1"), laya());
        // 3 = one load at login plus one after each of the two closes.
        assertEquals(3, adLogs("reward video loadAD")); // a new video after each close
    }

    @Test
    public void interstitialShowsOnceAtATime() throws Exception {
        loginWithQQ();
        Source.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A second call while the first interstitial is up loads nothing more, so there is still
        // one load.
        Source.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adLogs("interstitial loadAD"));
        // After 6 s of looper time a new call shows again, for two shows in all.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        Source.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, adLogs("interstitial show"));
        // This runs the delayed work the last show queued before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    }

    /**
     * With a plain Application the ad service refuses. Login then shows the fetch-failed toast and
     * the script gets LayaToSDK:1 with no 0 before it.
     */
    @Test
    @Config(application = Application.class)
    public void adServiceRefusalGivesErrorPath() throws Exception {
        loginWithQQ();
        assertEquals("激励视频拉取失败，请再试一次", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("init Source", "LayaToSDK:1"), laya());
    }

    @Test
    public void onDestroyReleasesAds() throws Exception {
        loginWithQQ();
        Source.showBanner();
        Source.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // A full teardown must destroy the banner and the interstitial exactly once each.
        controller.pause().stop().destroy();
        assertEquals(1, adLogs("banner destroy"));
        assertEquals(1, adLogs("interstitial destroy"));
        // the next activity signs in from the saved record and gets its own banner and interstitial
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> LayaSDK.getInstance().getActivity() == controller.get());
        Source.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idle();
        // 2 = one per activity.
        assertEquals(2, adLogs("banner loadAD"));
        assertEquals(2, adLogs("interstitial loadAD"));
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    }
}
