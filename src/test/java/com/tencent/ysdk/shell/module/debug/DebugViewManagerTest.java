package com.tencent.ysdk.shell.module.debug;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.tmgp.zyqwdhdpl.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DebugViewManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        for (String name : new String[]{"mInstance", "mWindowManager"}) {
            Field f = DebugViewManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field f = ModuleManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        server = BackendServer.start(folder.getRoot());
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, 0).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.getRoot().getPath();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends View> T window(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        for (String name : g.getViewRootNames()) {
            if (type.isInstance(g.getRootView(name))) return type.cast(g.getRootView(name));
        }
        return null;
    }

    private DebugConfigView openPanel() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        window(DebugIconView.class).performClick();
        return window(DebugConfigView.class);
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    @Test
    public void iconAppearsAfterThreeSecondsAndOpensThePanel() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(window(DebugIconView.class));
        DebugConfigView panel = openPanel();
        assertEquals(server.url(), text(panel, R.id.com_tencent_ysdk_debug_config_current_domain_text));
        String info = text(panel, R.id.com_tencent_ysdk_debug_config_info_text);
        for (String field : new String[]{"pkgName: com.tencent.tmgp.zyqwdhdpl", "appid: ", "ysdk_version: ",
                "qimei: ", "openid: ", "pf: ", "pfkey: ", "防沉迷时长"}) {
            assertTrue(info, info.contains(field));
        }
    }

    @Test
    public void buttonsSwitchDomainCopyRemoveAndClose() {
        DebugConfigView panel = openPanel();
        panel.findViewById(R.id.com_tencent_ysdk_debug_config_formal_button).performClick();
        assertEquals("https://ysdk.qq.com", YSDKSystem.getInstance().getDomain());
        panel.findViewById(R.id.com_tencent_ysdk_debug_config_test_button).performClick();
        assertEquals("https://ysdktest.qq.com", YSDKSystem.getInstance().getDomain());
        panel.findViewById(R.id.com_tencent_ysdk_debug_config_clear_button).performClick();
        assertEquals(Config.readConfig("YSDK_URL", ""), YSDKSystem.getInstance().getDomain());

        panel.findViewById(R.id.com_tencent_ysdk_debug_config_copy_button).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(DebugViewManager.getInstance().getDebugInfo().replace("\n", ","), copied);
        assertTrue(copied.contains(",appid: "));

        panel.findViewById(R.id.com_tencent_ysdk_debug_config_remove_icon).performClick();
        assertNull(window(DebugIconView.class));
        panel.findViewById(R.id.com_tencent_ysdk_debug_config_close_button).performClick();
        assertNull(window(DebugConfigView.class));
    }

    @Test
    public void simulatedInstructionsReachTheGamesListener() throws Exception {
        Field f = MainActivity.class.getDeclaredField("antiAddictListener");
        f.setAccessible(true);
        final AntiAddictListener game = (AntiAddictListener) f.get(activity);
        final List<String> got = new ArrayList<>();
        YSDKApi.setAntiAddictListener(new AntiAddictListener() {
            public void onLoginLimitNotify(AntiAddictRet ret) {
                got.add("login " + ret.type + " " + ret.modal);
                game.onLoginLimitNotify(ret);
            }

            public void onTimeLimitNotify(AntiAddictRet ret) {
                got.add("time " + ret.type + " " + ret.modal);
                game.onTimeLimitNotify(ret);
            }
        });
        DebugConfigView panel = openPanel();
        int[] buttons = {R.id.com_tencent_ysdk_debug_loginantiaddictuon_tips_button,
                R.id.com_tencent_ysdk_debug_loginantiaddictuon_logout_halfhours_button,
                R.id.com_tencent_ysdk_debug_loginantiaddictuon_openurl_one_button,
                R.id.com_tencent_ysdk_debug_loginantiaddictuon_openurl_two_button,
                R.id.com_tencent_ysdk_debug_timeantiaddictuon_tips_button,
                R.id.com_tencent_ysdk_debug_timeantiaddictuon_logout_button,
                R.id.com_tencent_ysdk_debug_timeantiaddictuon_openurl_one_button,
                R.id.com_tencent_ysdk_debug_timeantiaddictuon_openyrl_two_button};
        for (int id : buttons) {
            MainActivity.mAntiAddictExecuteState = false;
            panel.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (id == buttons[0]) {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("登录-游戏温馨提示", shadowOf(shown).getTitle().toString());
            }
        }
        assertEquals("[login 1 0, login 2 1, login 3 0, login 3 1, time 1 0, time 2 1, time 3 0, time 3 1]",
                got.toString());
    }
}
