package com.tencent.ysdk.shell.module.user.impl.freelogin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Drives a real login through MainActivity, with a local HttpServer standing in for the cloud host
 * and the analytics stub recording reports.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeLoginUserModuleTest {

    private HttpServer cloud;
    /**
     * Volatile because the server's handler thread writes these and the test thread reads them.
     */
    private volatile Headers headers;
    private volatile String path, body;

    @Before
    public void setUp() throws Exception {
        // stands in for the cloud host's fixed test address, reached through the JVM proxy setting
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            headers = exchange.getRequestHeaders();
            body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            path = exchange.getRequestURI().getPath();
            // The pf and pfKey here are what the login record must carry afterwards, as cloud_pf
            // and cloud_key.
            byte[] answer = "{\"code\":0,\"data\":{\"ret\":0,\"errmsg\":\"\",\"pf\":\"cloud_pf\",\"pfKey\":\"cloud_key\"}}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        cloud.start();
        // With a proxy set, every plain http request reaches this server whatever its host, so
        // only the path is checked.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.getAddress().getPort()));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves the native library directory empty, so it is pointed at an existing
        // folder.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        // a test address makes isTestAndDebug true (the app inits with debug on)
        app.getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("key_debug_http_domain", "http://127.0.0.1:1").commit();
    }

    @After
    public void tearDown() {
        // Cleared so later tests in the same JVM do not go through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop(0);
    }

    @Test
    public void cloudHostLoginGoesOutSignedAndBecomesLoginRecord() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FreeLoginUserApiImpl.getInstance().freeLogin("{\"hostAppid\":1101,\"hostUserID\":42}", "qq", "PAY");
        // Polls up to 250 times 20 ms, about 5 s, idling the main looper so posted work runs, and
        // stops once the game view exists.
        for (int i = 0; i < 250 && activity.getGameView() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("/cmd/CloudCheckLoginV2", path);
        // The number 42 in the login info goes out as the string "42".
        assertEquals("42", new JSONObject(body).get("hostUserID"));
        // The signed text is method, path, "json", "ysdk", the request time header and the body,
        // joined by newlines; any change in order or content changes the HMAC-SHA256 digest.
        String plain = String.join("\n", "POST", path, "json", "ysdk", headers.getFirst("Auth-Request-Time"), body);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("YOUR_CLOUD_GAME_SECRET_KEY".getBytes(UTF_8), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(plain.getBytes(UTF_8))),
                headers.getFirst("Auth-Secret-Digest"));

        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        assertEquals(7, record.platform);
        // The open id is the host user id from the login info.
        assertEquals("42", record.open_id);
        assertEquals("cloud_pf", record.pf);
        assertEquals("cloud_key", record.pf_key);
        assertEquals(2, record.getLoginType());
        assertTrue(activity.getGameView() != null);
    }

    @Test
    public void badJsonLoginInfoIsReportedWith103101() {
        Robolectric.buildActivity(MainActivity.class).setup();
        FreeLoginUserApiImpl.getInstance().freeLogin("{not json", "qq", "PAY");
        // No looper idling here, so the report must be made within the freeLogin call itself.
        assertTrue(BeaconReport.getInstance().events.stream().anyMatch(
                e -> e.params != null && "103101".equals(e.params.get("ret"))));
    }
}
