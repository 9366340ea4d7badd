package com.tencent.ysdk.shell.module.msgbox.impl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.msgbox.MsgBoxApiImpl;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MsgBoxModuleTest {
    /**
     * end_time is in seconds, one hour after the class loads, so items built by item() never
     * expire during a run. Compare the end time of 1 used for the expired entry below.
     */
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 3600;
    private HttpServer server;
    /**
     * The server thread adds to this list while the test thread reads it, so a copy-on-write list
     * is used.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The next two fields are volatile because the server thread reads them when it builds each
     * get_msg_list answer.
     */
    private volatile String msgList = "[]";
    private volatile int payEnable = 1;

    @Before
    public void setUp() throws Exception {
        // fresh SDK: drop singletons a former test left
        for (String f : new String[]{"ModuleManager.instance", "msgbox.MsgBoxApiImpl.instance", "icon.IconApiImpl.ourInstance",
                "icon.impl.IconManager.sInstance", "icon.impl.floatingviews.FloatMenu.instance", "user.UserApi.instance"}) {
            // The class and field are split at the last dot. "icon.impl.IconManager.sInstance"
            // gives class com.tencent.ysdk.shell.module.icon.impl.IconManager and field sInstance.
            int i = f.lastIndexOf('.');
            Field field = Class.forName("com.tencent.ysdk.shell.module." + f.substring(0, i)).getDeclaredField(f.substring(i + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        // get_msg_list answered and kept here, the rest from stubs/backend
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // The stub file is named after the last path segment, so ".../check_token" is answered
            // from stubs/backend/check_token.json. A path with no stub file gets {"ret":1}.
            Path file = Paths.get("stubs/backend", path.substring(path.lastIndexOf('/') + 1) + ".json");
            byte[] out = Files.exists(file) ? Files.readAllBytes(file) : "{\"ret\":1}".getBytes();
            // get_msg_list never uses a stub file. Its request body is recorded, and the answer is
            // built from the current payEnable and msgList.
            if (path.endsWith("/get_msg_list")) {
                requests.add(body);
                out = ("{\"ret\":0,\"data\":{\"pay_enable\":" + payEnable + ",\"pay_msg\":\"closed\",\"msg_list\":" + msgList + "}}").getBytes("UTF-8");
            }
            // The length given must equal the byte count written, so the UTF-8 bytes are measured
            // rather than the string.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        YSDKSystem.getInstance().init(Robolectric.setupActivity(Activity.class), true);
        // This points the SDK's HTTP calls at the local server. It is stored before the modules
        // start.
        AppSharePreferenceMgr.put("key_debug_http_domain", "http://127.0.0.1:" + server.getAddress().getPort());
        ModuleManager.getInstance().init();
        // Events raised during init are dropped, so reported() counts only what the test causes.
        BeaconReport.getInstance().events.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static String item(String id, int type, int freq) {
        return "{\"message_id\":\"" + id + "\",\"message_type\":" + type + ",\"title\":\"title " + id + "\",\"text\":\"text " + id
                + "\",\"h5_url\":\"https://example.com/" + id + "\",\"show_frequency\":" + freq + ",\"end_time\":" + FUTURE + "}";
    }

    /**
     * This moves the main looper's clock forward and runs every post that falls due. No real time
     * passes.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String bubble() {
        return ((TextView) find("com_tencent_ysdk_icon_bubble")).getText().toString();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s of real time. Each round idles the main looper so
     * results posted from background threads can run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long reported(String code) {
        return BeaconReport.getInstance().events.stream().filter(e -> code.equals(e.code)).count();
    }

    /** View with this id in any window. */
    private static <T extends View> T find(String id) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            T found = v.findViewById(Res.id(id));
            if (found != null) return found;
        }
        return null;
    }

    private static void login(String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = openId;
        ret.platform = 1;
        ret.setAccessToken("token");
        UserModule.get().onLoginResult(ret, null);
        idleFor(0);
    }

    /** Login, 3 s, list shown; gives the local ids sent. */
    private String fetch(String openId) throws Exception {
        int n = requests.size();
        long received = reported("YSDK_MsgBox_Request_Receive");
        login(openId);
        // 3100 ms clears the 3 s delay after login.
        idleFor(3100);
        waitFor(() -> reported("YSDK_MsgBox_Request_Receive") > received);
        idleFor(0);
        assertEquals(n + 1, requests.size());
        return new JSONObject(requests.get(n)).getString("local_msg_ids");
    }

    @Test
    public void loginFetchesAfter3sOncePerOpenIdAndShowsEachType() throws Exception {
        msgList = "[" + item("p", 1, 1) + "," + item("t", 2, 1) + "," + item("s", 3, 1) + "," + item("w", 4, 1) + "]";
        // Two logins with the same open id must still give a single request, as checked below.
        login("u1");
        login("u1");
        // 2900 ms of looper time plus 300 ms of real sleep, so a background send would have had
        // time to arrive. Nothing may be requested before 3 s.
        idleFor(2900);
        Thread.sleep(300);
        assertTrue(requests.isEmpty());
        idleFor(200);
        waitFor(() -> find("com_tencent_ysdk_web_browser_webview") != null && find("com_tencent_ysdk_msgbox_tip_text") != null);
        assertEquals(1, requests.size());
        // Type 3 shows as a toast, 1 as a popup, 2 as a tip and 4 as a web page whose URL carries
        // pushId.
        assertEquals("text s", ShadowToast.getTextOfLatestToast());
        assertEquals("title p", ((TextView) find("com_tencent_ysdk_msgbox_pop_title")).getText());
        assertEquals("text t", ((TextView) find("com_tencent_ysdk_msgbox_tip_text")).getText());
        WebView web = find("com_tencent_ysdk_web_browser_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://example.com/w?pushId=w"));
        for (String code : new String[]{"YSDK_MsgBox_POP", "YSDK_MsgBox_SHOW_TIPS", "YSDK_MsgBox_SHOW_TOAST", "YSDK_MsgBox_SHOW_H5"}) {
            assertEquals(code, 1, reported(code));
        }
    }

    @Test
    public void showDelayIsHonoured() {
        MsgItem item = new MsgItem();
        item.setMessageType(3);
        item.setText("later");
        item.setShowDelaySec(5);
        MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
        idleFor(4900);
        assertNotEquals("later", ShadowToast.getTextOfLatestToast());
        idleFor(200);
        assertEquals("later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsonMessageShowsAndBadJsonShowsNothing() {
        idleFor(100);
        int toasts = ShadowToast.shownToastCount();
        // The closing brace is missing, so the JSON is bad and no toast may appear.
        MsgBoxApiImpl.getInstance().showMsgBoxObj("{\"message_type\":3,\"text\":\"from json\"");
        idleFor(100);
        assertEquals(toasts, ShadowToast.shownToastCount());
        MsgBoxApiImpl.getInstance().showMsgBoxObj("{\"message_type\":3,\"text\":\"first\"}");
        MsgBoxApiImpl.getInstance().showMsgBoxObj("{\"message_type\":3,\"text\":\"from json\"}");
        idleFor(100);
        assertEquals(toasts + 2, ShadowToast.shownToastCount()); // both pushed before the UI ran
        assertEquals("from json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countsKeptPerOpenIdAcrossStartsExpiredDroppedShownUpSent() throws Exception {
        HashMap<String, MsgItem> local = new HashMap<>();
        for (String id : new String[]{"old", "gone"}) {
            local.put(id, new MsgItem());
            local.get(id).setMessageId(id);
            // End time 1 is long past, so "gone" is dropped and only "old" is sent as a local id.
            local.get(id).setEndTime(id.equals("old") ? FUTURE : 1);
        }
        // Local counts are stored under "YSDK MSGBOX" followed by the open id.
        ObjectStorageHelper.save("YSDK MSGBOX" + "u3", local);
        // show_frequency 2 comes back saved as 1 after the message is shown once.
        msgList = "[" + item("m", 0, 2) + "]";
        assertEquals("old", fetch("u3"));
        HashMap<String, MsgItem> saved = (HashMap<String, MsgItem>) ObjectStorageHelper.read("YSDK MSGBOX" + "u3");
        assertEquals(new HashSet<>(Arrays.asList("old", "m")), saved.keySet());
        assertEquals(1, saved.get("m").getShowFrequency());
        // a new start: another user has its own counts; u3's goes on from 1
        new MsgBoxDataSource(data -> { });
        assertEquals("", fetch("u9"));
        assertEquals("old", fetch("u3"));
        new MsgBoxDataSource(data -> { });
        // The ids are joined with '_' in no fixed order, so they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("old", "m")), new HashSet<>(Arrays.asList(fetch("u3").split("_"))));
    }

    @Test
    public void closingPopupOrWebPageShowsBubbleAndPopupButtonOpensUrl() throws Exception {
        // An empty message list. Only the bubble view has to exist before the web page and popup
        // are tried.
        fetch("u5");
        waitFor(() -> find("com_tencent_ysdk_icon_bubble") != null);
        MsgItem item = new MsgItem();
        item.setMessageType(4);
        item.setText("web bubble");
        item.setH5Url("https://example.com/page");
        MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
        idleFor(100);
        find("com_tencent_ysdk_web_browser_close").performClick();
        idleFor(100);
        assertNull(find("com_tencent_ysdk_web_browser_webview"));
        assertEquals("web bubble", bubble());

        // The same item is reused as a popup. The close button and the push button must each
        // dismiss the popup and leave its text in the bubble.
        item.setMessageType(1);
        item.setText("pop bubble");
        item.setPushButtonUrl("https://example.com/button");
        for (String button : new String[]{"close", "button"}) {
            MsgBoxApiImpl.getInstance().showMsgBoxObj(item);
            idleFor(100);
            find("com_tencent_ysdk_msgbox_pop_" + button).performClick();
            idleFor(100);
            assertNull(find("com_tencent_ysdk_msgbox_pop_title"));
            assertEquals("pop bubble", bubble());
        }
        // Only the push button opens its URL in the web view.
        WebView web = find("com_tencent_ysdk_web_browser_webview");
        assertEquals("https://example.com/button", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void serverPaySwitchOffReachesPayModule() throws Exception {
        // pay_enable 0 in the answer must reach the pay module, with the server's pay_msg "closed"
        // in its report.
        payEnable = 0;
        fetch("u6");
        assertEquals("closed", BeaconReport.getInstance().events.stream()
                .filter(e -> "YSDK_Pay_Disable".equals(e.code)).findFirst().get().params.get("pay_msg"));
    }
}
