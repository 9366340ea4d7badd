package com.tencent.ysdk.shell.module.user.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.tmgp.zyqwdhdpl.R;
import com.tencent.tmgp.zyqwdhdpl.SdCard;
import com.tencent.ydkbeacon.event.UserAction;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserModuleTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer server;
    private Application app;
    private final List<UserLoginRet> told = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The stubs are copied into a temporary folder, so answer() can rewrite check_token.json
        // without changing the shared stubs.
        for (File f : new File("stubs/backend").listFiles()) {
            Files.copy(f.toPath(), new File(tmp.getRoot(), f.getName()).toPath());
        }
        server = BackendServer.start(tmp.getRoot());
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
        // commit() writes synchronously, so the domain is stored before any activity starts the
        // SDK.
        app.getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        // Records every login result the SDK reports to inner listeners, successes and failures
        // alike.
        UserApi.setUserInnerLoginListener(told::add);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Whatever is written here is what the next token check gets from the backend.
     */
    private void answer(String json) throws Exception {
        Files.write(new File(tmp.getRoot(), "check_token.json").toPath(), json.getBytes("UTF-8"));
    }

    private void install(String pkg, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the game, taps a dialog button, the QQ/WeChat app (if started) answers. */
    private MainActivity login(int button, int resultCode, Intent result) throws Exception {
        ShadowDialog.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int before = told.size();
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowActivity.IntentForResult toApp = shadowOf(activity).getNextStartedActivityForResult();
        if (toApp != null) {
            // When no app was started, no result is fed back.
            shadowOf(activity).receiveResult(toApp.intent, resultCode, result);
        }
        waitFor(() -> told.size() > before);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent qq() {
        return new Intent().putExtra("openid", "OPEN_QQ").putExtra("access_token", "tk");
    }

    @Test
    public void qqSignInStartsGameAndTellsInnerListeners() throws Exception {
        install("com.tencent.mobileqq", "8.9");
        answer("{\"ret\":0,\"flag\":0,\"open_id\":\"OPEN_QQ\"}");
        MainActivity activity = login(R.id.qqlogin, Activity.RESULT_OK, qq());
        assertNotNull(activity.getGameView());
        assertTrue(SdCard.getBoolean(activity, "islogin"));
        assertEquals("OPEN_QQ", told.get(told.size() - 1).open_id);
        // Login type 0 marks a button login. A login restored from the saved record has type 1, as
        // the next-start test checks.
        assertEquals(0, told.get(told.size() - 1).getLoginType());
        // stat, cloud settings and icon each got the login
        assertEquals("OPEN_QQ", UserAction.userId);
        // These are exact log lines, so the full-width colon must stay.
        assertTrue(ShadowLog.getLogsForTag("YSDK Settings").stream().anyMatch(l -> l.msg.equals("pullCloudSettings：1")));
        assertTrue(ShadowLog.getLogsForTag("YSDK ICON").stream().anyMatch(l -> l.msg.equals("createGameAssistant")));
    }

    @Test
    public void wxSignInChecksCodeWithBackend() throws Exception {
        install("com.tencent.mm", "8.0");
        answer("{\"ret\":0,\"flag\":0,\"open_id\":\"OPEN_WX\"}");
        MainActivity activity = login(R.id.wxlogin, Activity.RESULT_OK, new Intent().putExtra("errCode", 0).putExtra("code", "c"));
        assertEquals("OPEN_WX", UserApi.getInstance().getLoginRecord().open_id);
        assertNotNull(activity.getGameView());
    }

    @Test
    public void eachFailureGivesItsToastAndDialog() throws Exception {
        String cancel = "用户取消授权,请重试";
        // button, app version (null: not installed), WeChat errCode or backend flag, flag told, toast, dialog again
        Object[][] cases = {
                {R.id.qqlogin, null, null, 1004, "手机未安装手Q，请安装后重试", true},
                {R.id.wxlogin, null, null, 2000, "手机未安装微信，请安装后重试", true},
                {R.id.qqlogin, "4.9", null, 1005, "手机手Q版本太低，请升级后重试", true},
                {R.id.qqlogin, "8.9", null, 1001, cancel, true},
                {R.id.wxlogin, "8.0", -2, 2002, cancel, true},
                {R.id.wxlogin, "8.0", -4, 2003, cancel, true},
                {R.id.wxlogin, "8.0", -1, 2004, null, true},
                {R.id.qqlogin, "8.9", 3101, 3101, "您的账号没有进行实名认证，请实名认证后重试", true},
                {R.id.qqlogin, "8.9", 3103, 3103, "您的账号还没有进行实名认证,请完成实名认证！", false},
                {R.id.qqlogin, "8.9", 3100, 3100, "您尚未登录或者之前的登录已过期，请重试", true},
        };
        // The order of the cases matters. The not-installed cases run before anything is
        // installed. Later installs replace the version, so 4.9 is followed by 8.9.
        for (Object[] c : cases) {
            boolean isQQ = c[0].equals(R.id.qqlogin);
            if (c[1] != null) {
                install(isQQ ? "com.tencent.mobileqq" : "com.tencent.mm", (String) c[1]);
            }
            Intent result = null;
            // A WeChat case carries its errCode in the app's result. A QQ case gets an ordinary QQ
            // result, and the backend answers with that flag.
            if (c[2] != null && !isQQ) {
                result = new Intent().putExtra("errCode", (Integer) c[2]);
            } else if (c[2] != null) {
                answer("{\"ret\":1,\"flag\":" + c[2] + "}");
                result = qq();
            }
            // No result intent means the app answers RESULT_CANCELED, which for QQ 8.9 gives flag
            // 1001.
            login((Integer) c[0], result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            assertEquals(c[3], told.get(told.size() - 1).flag);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(c[5], dialog != null && dialog.isShowing());
        }
        // No failure may leave the game marked as logged in.
        assertFalse(SdCard.getBoolean(app, "islogin"));
    }

    @Test
    public void savedLoginSignsInAtNextStartUntilExpired() throws Exception {
        install("com.tencent.mobileqq", "8.9");
        answer("{\"ret\":0,\"flag\":0,\"open_id\":\"OPEN_QQ\"}");
        login(R.id.qqlogin, Activity.RESULT_OK, qq());

        ShadowDialog.reset();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At the second start the saved login is used, so no dialog may offer the QQ button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.qqlogin));
        }
        waitFor(() -> second.getGameView() != null);
        assertEquals(1, told.get(told.size() - 1).getLoginType());

        // The backend now rejects the token with 3100, so the third start's saved login fails.
        answer("{\"ret\":1,\"flag\":3100}");
        int before = told.size();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> told.size() > before);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您尚未登录或者之前的登录已过期，请重试", ShadowToast.getTextOfLatestToast());
        // MainActivity logged out: the saved login is forgotten and the dialog is back
        assertEquals("", AppSharePreferenceMgr.get("ysdk_login_record", ""));
        assertFalse(SdCard.getBoolean(app, "islogin"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guestLoginThroughGuestUserApi() throws Exception {
        UserLoginRet before = GuestUserApi.getInstance().getLoginRecord();
        // Before any guest login, the record has ret 1 and flag 1005.
        assertEquals(1, before.ret);
        assertEquals(1005, before.flag);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answer("{\"ret\":0,\"flag\":0,\"open_id\":\"OPEN_GUEST\"}");
        GuestUserApi.getInstance().login();
        waitFor(() -> activity.getGameView() != null);
        // A guest login record has platform 3.
        assertEquals(3, GuestUserApi.getInstance().getLoginRecord().platform);
    }
}
