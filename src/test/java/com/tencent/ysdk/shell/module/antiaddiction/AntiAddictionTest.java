package com.tencent.ysdk.shell.module.antiaddiction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.tmgp.zyqwdhdpl.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

import host.BackendServer;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Each test runs against its own BackendServer on a fresh temporary folder. The server answers a
 * command with the file "<cmd>.json" from that folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private BackendServer server;
    private final AntiAddictionApi api = AntiAddictionApi.getInstance();
    private ActivityController<MainActivity> game;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder();
        server = BackendServer.start(dir);
        // Sends SDK requests to the local server. It is written before the activity is set up
        // below.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", server.url()).commit();
        // 手机上应用总有 native 库目录，Robolectric 里为空
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
        // This static flag outlives a test. A value left by an earlier test would break the checks
        // on it.
        MainActivity.mAntiAddictExecuteState = false;
        // Nulling the static instance fields makes these singletons get rebuilt against this
        // test's server and preferences.
        for (Class<?> c : new Class<?>[]{ModuleManager.class, UserApi.class}) { // as in a new process
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        game = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main-thread work that startup posted, before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Ending the game and stopping the shared timer keeps a game time task from running on
        // into the next test.
        api.setGameEnd();
        TaskManager.getInstance().stopTimer();
        server.stop();
    }

    /**
     * Rewriting the file replaces the answer for every later request of that command.
     */
    private void answer(String cmd, String json) throws Exception {
        Files.write(new File(dir, cmd + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Wraps data in a success answer with ret 0.
     */
    private static String instructions(String data) {
        return "{\"ret\":0,\"msg\":\"\",\"data\":{" + data + "}}";
    }

    private static String item(int type, String title) {
        return "{\"type\":" + type + ",\"title\":\"" + title + "\",\"msg\":\"m\",\"modal\":0,\"url\":\"http://h/" + title + "\"}";
    }

    /**
     * Goes through SingleInstructionModel so the same JSON fields are parsed as in a real answer.
     */
    private static AntiAddictRet ret(int type, int modal, String title) throws Exception {
        return new AntiAddictRet(new SingleInstructionModel(new JSONObject(item(type, title)).put("modal", modal)), "");
    }

    /**
     * Polls up to 300 times with 20 ms sleeps, about 6 s in all. It idles the main looper each
     * time so work posted from background threads runs. It returns the last state instead of
     * failing.
     */
    private static boolean waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return cond.getAsBoolean();
    }

    /**
     * Finds a YSDK_SERVER log line that starts with "request " and contains the path.
     */
    private static boolean requested(String cmd) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_SERVER")) {
            if (item.msg.startsWith("request ") && item.msg.contains(cmd)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null unless the latest alert dialog is still showing, so a dismissed dialog counts
     * as none.
     */
    private static String shownTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? shadowOf(d).getTitle().toString() : null;
    }

    @Test
    public void instructionsShowOneDialogAtATimeAndAreReported() throws Exception {
        answer("report_execute", "{\"ret\":0}");
        api.antiAddictionInstruct(1, ret(1, 0, "login"));
        // The dialog is posted, so it is not shown yet right after the call.
        assertNull(shownTitle());
        assertTrue(waitFor(() -> "login".equals(shownTitle())));
        assertEquals("m", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A second instruction that arrives while a dialog is up must not replace it.
        api.antiAddictionInstruct(2, ret(2, 1, "time"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        // Showing an instruction sends report_execute, which is answered with ret 0 above.
        assertTrue(waitFor(() -> requested("/anti/report_execute")));

        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // An instruction with a non-zero ret shows nothing, so the latest dialog stays the
        // dismissed first one.
        AntiAddictRet failed = ret(1, 0, "failed");
        failed.ret = 1;
        api.antiAddictionInstruct(1, failed);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void webInstructionShowsPopupAndCloseKeepsTheGame() throws Exception {
        // Signs in first so the test can check that closing the popup keeps the login record at
        // ret 0.
        UserLoginRet login = new UserLoginRet();
        login.ret = 0;
        login.flag = 0;
        login.open_id = "o1";
        UserModule.get().onLoginResult(login, null);
        api.antiAddictionInstruct(2, ret(3, 0, "web")); // modal 1 would end the process on close
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup spans the full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getWidth());
        WebView web = popup.getContentView().findViewById(R.id.pop_window_webview);
        assertEquals("http://h/web", shadowOf(web).getLastLoadedUrl());
        popup.getContentView().findViewById(R.id.pop_window_close).performClick();
        assertFalse(popup.isShowing());
        // Closing the popup leaves the execute flag unset and the user signed in.
        assertFalse(MainActivity.mAntiAddictExecuteState);
        assertEquals(0, UserApi.getInstance().getLoginRecord().ret);
    }

    @Test
    public void signInChecksLoginRulesAndStartsGameTimeTask() throws Exception {
        // Sign-in fetches login_rules, and its single instruction must show as a dialog.
        answer("login_rules", instructions("\"instructions\":[" + item(1, "rules") + "]"));
        UserLoginRet login = new UserLoginRet();
        login.ret = 0;
        login.flag = 0;
        login.open_id = "o1";
        UserModule.get().onLoginResult(login, null);
        assertTrue(waitFor(() -> "rules".equals(shownTitle())));
        assertNotNull(TaskManager.getInstance().getTaskByName(AntiAddictModule.TASK_NAME));
        // Logging out removes the game time task.
        YSDKApi.logout();
        assertNull(TaskManager.getInstance().getTaskByName(AntiAddictModule.TASK_NAME)); // game time ended
    }

    @Test
    public void gameTimeTaskUpdatesDurationAndPausesInBackground() throws Exception {
        // The game_time answer carries a duration of 1800 and one instruction.
        answer("game_time", instructions("\"game_duration\":1800,\"instructions\":[" + item(2, "late") + "]"));
        YSDKApi.setAntiAddictGameStart();
        TaskManager tasks = TaskManager.getInstance();
        BaseTask task = tasks.getTaskByName(AntiAddictModule.TASK_NAME);
        // TaskManager 一分钟一拍，interval 4 即每第5拍（5分钟）运行一次
        assertEquals(4, task.getMyInterval());
        // Runs the task directly instead of waiting for five one-minute ticks.
        task.run();
        assertTrue(waitFor(() -> "late".equals(shownTitle())));
        assertEquals(1800, api.getGameDuration());

        // Pausing removes the task and resuming adds it back.
        game.pause();
        assertNull(tasks.getTaskByName(AntiAddictModule.TASK_NAME));
        game.resume();
        assertNotNull(tasks.getTaskByName(AntiAddictModule.TASK_NAME));
        // Returns true because a game was running. After that, resetGameStartFromBackground must
        // not bring the task back.
        assertTrue(api.setGameEnd());
        api.resetGameStartFromBackground();
        assertNull(tasks.getTaskByName(AntiAddictModule.TASK_NAME));
    }

    @Test
    public void visitorLoginAndRealNameWindow() throws Exception {
        answer("login_rules", instructions("\"instructions\":[" + item(1, "visitor") + "]"));
        // Cleared first so the test can see that visitorLogin sets the state.
        api.setVisitorState(false);
        api.visitorLogin();
        assertTrue(api.isVisitorState());
        assertTrue(waitFor(() -> "visitor".equals(shownTitle())));

        final boolean[] closed = {false};
        api.setRegisterWindowCloseListener(() -> closed[0] = true);
        // The real-name window is a dialog. The first child of its content view is a WebView that
        // loads "<server>/anti/real_name".
        api.registerRealName();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog window = ShadowDialog.getLatestDialog();
        WebView web = (WebView) ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/anti/real_name", shadowOf(web).getLastLoadedUrl());
        // Dismissing the window must call the close listener.
        window.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
    }

    @Test
    public void certificationQueryAndLogSwitch() throws Exception {
        answer("query_certification", instructions("\"is_realname\":1"));
        final Object[] got = {null};
        // The callback gets ret, msg and isRealName, so ret 0 with is_realname 1 gives "0/true".
        api.queryCertification((ret, msg, isRealName) -> got[0] = ret + "/" + isRealName);
        assertTrue(waitFor(() -> got[0] != null));
        assertEquals("0/true", got[0]);

        // While logging is off, printLogInDebug writes nothing under LOG_TAG.
        api.setLogEnable(false);
        api.printLogInDebug("hidden line");
        api.setLogEnable(true);
        api.printLogInDebug("shown line");
        String logs = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AntiAddictionApi.LOG_TAG)) {
            logs += item.msg + "\n";
        }
        assertFalse(logs.contains("hidden line"));
        assertTrue(logs.contains("shown line"));
    }
}
