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
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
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

import java.net.InetSocketAddress;
import java.nio.file.Files;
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
    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String msgList = "[]";
    private volatile int payEnable = 1;
    private static final long FUTURE = System.currentTimeMillis() / 1000 + 3600;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        // get_msg_list is answered here and its bodies kept; the rest come from stubs/backend
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            byte[] out;
            if (path.endsWith("/get_msg_list")) {
                requests.add(body);
                out = ("{\"ret\":0,\"data\":{\"pay_enable\":" + payEnable + ",\"pay_msg\":\"closed\",\"msg_list\":" + msgList + "}}").getBytes("UTF-8");
            } else {
                java.nio.file.Path f = Paths.get("stubs/backend", path.substring(path.lastIndexOf('/') + 1) + ".json");
                out = Files.exists(f) ? Files.readAllBytes(f) : "{\"ret\":1}".getBytes();
            }
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        YSDKSystem.getInstance().init(Robolectric.setupActivity(Activity.class), true);
        AppSharePreferenceMgr.put("key_debug_http_domain", "http://127.0.0.1:" + server.getAddress().getPort());
        ModuleManager.getInstance().init();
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

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static long reported(String code) {
        return BeaconReport.getInstance().events.stream().filter(e -> code.equals(e.code)).count();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T window(Class<T> c) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (c.isInstance(v)) return (T) v;
        }
        return null;
    }

    private static void login(String openId) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 0;
        ret.flag = 0;
        ret.open_id = openId;
        ret.platform = ePlatform.QQ.val();
        ret.setAccessToken("token");
        ret.setLoginType(0);
        UserModule.get().onLoginResult(ret, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, lets the 3 s pass, waits for the list to be shown; gives the local ids sent. */
    private String fetch(String openId) throws Exception {
        int n = requests.size();
        long received = reported("YSDK_MsgBox_Request_Receive");
        login(openId);
        idleFor(3100);
        waitFor(() -> reported("YSDK_MsgBox_Request_Receive") > received);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, requests.size());
        return new JSONObject(requests.get(n)).getString("local_msg_ids");
    }

    @Test
    public void loginFetchesAfter3sOncePerOpenIdAndShowsEachType() throws Exception {
        msgList = "[" + item("p", 1, 1) + "," + item("t", 2, 1) + "," + item("s", 3, 1) + "," + item("w", 4, 1) + "]";
        login("u1");
        login("u1");
        idleFor(2900);
        Thread.sleep(300);
        assertTrue(requests.isEmpty());
        idleFor(200);
        waitFor(() -> window(FloatWindowWebView.class) != null && window(TipView.class) != null && window(PopWindowView.class) != null);
        assertEquals(1, requests.size());
        assertEquals("text s", ShadowToast.getTextOfLatestToast());
        assertEquals("title p", ((TextView) window(PopWindowView.class).findViewById(Res.id("com_tencent_ysdk_msgbox_pop_title"))).getText());
        assertEquals("text t", ((TextView) window(TipView.class).findViewById(Res.id("com_tencent_ysdk_msgbox_tip_text"))).getText());
        WebView web = window(FloatWindowWebView.class).findViewById(Res.id("com_tencent_ysdk_web_browser_webview"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://example.com/w?pushId=w"));
        for (String code : Arrays.asList("YSDK_MsgBox_POP", "YSDK_MsgBox_SHOW_TIPS", "YSDK_MsgBox_SHOW_TOAST", "YSDK_MsgBox_SHOW_H5")) {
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
        assertEquals(0, ShadowToast.shownToastCount());
        idleFor(200);
        assertEquals("later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsonMessageShowsAndBadJsonShowsNothing() {
        MsgBoxApiImpl.getInstance().showMsgBoxObj("{\"message_type\":3,\"text\":\"from json\"");
        idleFor(100);
        assertEquals(0, ShadowToast.shownToastCount());
        MsgBoxApiImpl.getInstance().showMsgBoxObj("{\"message_type\":3,\"text\":\"from json\"}");
        idleFor(100);
        assertEquals("from json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countsKeptPerOpenIdAcrossStartsExpiredDroppedShownUpSent() throws Exception {
        HashMap<String, MsgItem> local = new HashMap<>();
        for (String id : new String[]{"old", "gone"}) {
            MsgItem m = new MsgItem();
            m.setMessageId(id);
            m.setEndTime(id.equals("old") ? FUTURE : 1);
            local.put(id, m);
        }
        ObjectStorageHelper.save("YSDK MSGBOX" + "u3", local);
        msgList = "[" + item("m", 0, 2) + "]";
        assertEquals("old", fetch("u3"));
        HashMap<String, MsgItem> saved = (HashMap<String, MsgItem>) ObjectStorageHelper.read("YSDK MSGBOX" + "u3");
        assertEquals(new HashSet<>(Arrays.asList("old", "m")), saved.keySet());
        assertEquals(1, saved.get("m").getShowFrequency());
        // a new start: another user has its own counts, then u3's count goes on from 1
        new MsgBoxDataSource(data -> { });
        assertEquals("", fetch("u9"));
        assertEquals("old", fetch("u3"));
        new MsgBoxDataSource(data -> { });
        assertEquals(new HashSet<>(Arrays.asList("old", "m")), new HashSet<>(Arrays.asList(fetch("u3").split("_"))));
    }

    @Test
    public void closingPopupOrWebPageShowsBubbleAndPopupButtonOpensUrl() throws Exception {
        fetch("u5");
        waitFor(() -> bubble() != null);
        MsgItem pop = new MsgItem();
        pop.setMessageType(1);
        pop.setText("pop bubble");
        pop.setPushButtonUrl("https://example.com/button");
        MsgBoxApiImpl.getInstance().showMsgBoxObj(pop);
        idleFor(100);
        window(PopWindowView.class).findViewById(Res.id("com_tencent_ysdk_msgbox_pop_close")).performClick();
        idleFor(100);
        assertNull(window(PopWindowView.class));
        assertEquals("pop bubble", bubble().getText().toString());
        assertEquals(View.VISIBLE, bubble().getVisibility());

        MsgBoxApiImpl.getInstance().showMsgBoxObj(pop);
        idleFor(100);
        window(PopWindowView.class).findViewById(Res.id("com_tencent_ysdk_msgbox_pop_button")).performClick();
        idleFor(100);
        assertNull(window(PopWindowView.class));
        WebView web = window(FloatWindowWebView.class).findViewById(Res.id("com_tencent_ysdk_web_browser_webview"));
        assertEquals("https://example.com/button", shadowOf(web).getLastLoadedUrl());
        window(FloatWindowWebView.class).findViewById(Res.id("com_tencent_ysdk_web_browser_close")).performClick();
        idleFor(100);
        assertNull(window(FloatWindowWebView.class));

        MsgItem page = new MsgItem();
        page.setMessageType(4);
        page.setText("web bubble");
        page.setH5Url("https://example.com/page");
        MsgBoxApiImpl.getInstance().showMsgBoxObj(page);
        idleFor(100);
        window(FloatWindowWebView.class).findViewById(Res.id("com_tencent_ysdk_web_browser_close")).performClick();
        idleFor(100);
        assertNull(window(FloatWindowWebView.class));
        assertEquals("web bubble", bubble().getText().toString());
    }

    private static TextView bubble() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            View b = v.findViewById(Res.id("com_tencent_ysdk_icon_bubble"));
            if (b != null) return (TextView) b;
        }
        return null;
    }

    @Test
    public void serverPaySwitchOffReachesPayModule() throws Exception {
        payEnable = 0;
        fetch("u6");
        BeaconEvent event = BeaconReport.getInstance().events.stream()
                .filter(e -> "YSDK_Pay_Disable".equals(e.code)).findFirst().get();
        assertEquals("closed", event.params.get("pay_msg"));
    }
}
