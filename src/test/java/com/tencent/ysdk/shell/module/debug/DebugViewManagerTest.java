package com.tencent.ysdk.shell.module.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.io.File;
import java.util.*;

import host.BackendServer;

/**
 * Serves stubs/backend directly, not a copy, so these tests never write answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugViewManagerTest {
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Clears the static singletons and the cached window manager so the icon is added to this
        // test's windows.
        ReflectionHelpers.setStaticField(ModuleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DebugViewManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DebugViewManager.class, "mWindowManager", null);
        server = BackendServer.start(new File("stubs/backend"));
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        // Robolectric leaves the native library directory empty, so any existing directory will
        // do.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper, then searches every window root for a view of this type. Returns null
     * if none is found.
     */
    private static <T extends View> T window(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            if (type.isInstance(g.getRootView(name))) return type.cast(g.getRootView(name));
        }
        return null;
    }

    /**
     * The icon appears only after 3 s, so the clock is advanced before the click.
     */
    private DebugConfigView openPanel() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        window(DebugIconView.class).performClick();
        return window(DebugConfigView.class);
    }

    /**
     * Resource ids are "com_tencent_ysdk_debug_" followed by the name.
     */
    private static View v(View panel, String name) {
        return panel.findViewById(Res.id("com_tencent_ysdk_debug_" + name));
    }

    @Test
    public void iconAppearsAfterThreeSecondsAndOpensThePanel() {
        // At 2.9 s the icon must not be shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(window(DebugIconView.class));
        DebugConfigView panel = openPanel();
        // The domain shown is the one set through the preference in setUp.
        assertEquals(server.url(), ((TextView) v(panel, "config_current_domain_text")).getText().toString());
        String info = ((TextView) v(panel, "config_info_text")).getText().toString();
        // The expected fields are separated by "|", which is escaped for the split regex.
        for (String field : "pkgName: com.tencent.tmgp.zyqwdhdpl|appid|version|qimei|openid|pf|pfkey|防沉迷时长".split("\\|")) {
            assertTrue(info, info.contains(field));
        }
    }

    @Test
    public void buttonsSwitchDomainCopyRemoveAndClose() {
        DebugConfigView panel = openPanel();
        YSDKSystem system = YSDKSystem.getInstance();
        // The formal and test buttons set fixed domains. Clear goes back to the YSDK_URL config
        // value.
        v(panel, "config_formal_button").performClick();
        assertEquals("https://ysdk.qq.com", system.getDomain());
        v(panel, "config_test_button").performClick();
        assertEquals("https://ysdktest.qq.com", system.getDomain());
        v(panel, "config_clear_button").performClick();
        assertEquals(Config.readConfig("YSDK_URL", ""), system.getDomain());

        v(panel, "config_copy_button").performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard holds the debug info with its newlines replaced by commas.
        assertEquals(DebugViewManager.getInstance().getDebugInfo().replace("\n", ","), copied);

        // Removing the icon leaves the panel open until the close button is clicked.
        v(panel, "config_remove_icon").performClick();
        assertNull(window(DebugIconView.class));
        v(panel, "config_close_button").performClick();
        assertNull(window(DebugConfigView.class));
    }

    @Test
    public void simulatedInstructionsReachTheGamesListener() {
        // The game's own listener is kept and called from the wrapper, so its dialogs still appear
        // while the calls are recorded.
        AntiAddictListener game = ReflectionHelpers.getField(activity, "antiAddictListener");
        List<String> got = new ArrayList<>();
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            public void onLoginLimitNotify(AntiAddictRet r) {
                got.add("login " + r.type + " " + r.modal);
                game.onLoginLimitNotify(r);
            }

            public void onTimeLimitNotify(AntiAddictRet r) {
                got.add("time " + r.type + " " + r.modal);
                game.onTimeLimitNotify(r);
            }
        });
        DebugConfigView panel = openPanel();
        // These ids must match the resource names exactly as they are spelled.
        String[] buttons = {"loginantiaddictuon_tips_button", "loginantiaddictuon_logout_halfhours_button",
                "loginantiaddictuon_openurl_one_button", "loginantiaddictuon_openurl_two_button",
                "timeantiaddictuon_tips_button", "timeantiaddictuon_logout_button",
                "timeantiaddictuon_openurl_one_button", "timeantiaddictuon_openyrl_two_button"};
        for (String id : buttons) {
            // Cleared before each click so the flag from one simulated instruction does not affect
            // the next.
            MainActivity.mAntiAddictExecuteState = false;
            v(panel, id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The identity comparison holds because id is taken from this same array.
            if (id == buttons[0]) { // MainActivity's own listener shows its dialog
                assertEquals("登录-游戏温馨提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            }
        }
        // Each button gives exactly one call, in click order, with its type and modal.
        assertEquals("[login 1 0, login 2 1, login 3 0, login 3 1, time 1 0, time 2 1, time 3 0, time 3 1]",
                got.toString());
    }
}
