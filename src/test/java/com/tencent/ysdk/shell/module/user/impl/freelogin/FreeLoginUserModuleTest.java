package com.tencent.ysdk.shell.module.user.impl.freelogin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tmgp.zyqwdhdpl.MainActivity;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.user.UserApi;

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

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class FreeLoginUserModuleTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private HttpServer cloud;
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        for (File f : new File("stubs/backend").listFiles()) {
            Files.copy(f.toPath(), new File(tmp.getRoot(), f.getName()).toPath());
        }
        backend = BackendServer.start(tmp.getRoot());
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSharePreferenceMgr.FILE_NAME, 0).edit()
                .putString("key_debug_http_domain", backend.url()).commit();
        // the cloud host's fixed test address is reached through the JVM proxy setting
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", exchange -> {
            seen.put("path", exchange.getRequestURI().getPath());
            seen.put("time", exchange.getRequestHeaders().getFirst("Auth-Request-Time"));
            seen.put("digest", exchange.getRequestHeaders().getFirst("Auth-Secret-Digest"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            byte[] answer = "{\"code\":0,\"data\":{\"ret\":0,\"errmsg\":\"\",\"pf\":\"cloud_pf\",\"pfKey\":\"cloud_key\"}}".getBytes(UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        cloud.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.getAddress().getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        cloud.stop(0);
        backend.stop();
    }

    @Test
    public void cloudHostLoginGoesOutSignedAndBecomesLoginRecord() throws Exception {
        FreeLoginUserApiImpl.getInstance().freeLogin("{\"hostAppid\":1101,\"hostUserID\":42}", "qq", "PAY");
        for (int i = 0; i < 250 && activity.getGameView() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("/cmd/CloudCheckLoginV2", seen.get("path"));
        JSONObject body = new JSONObject(seen.get("body"));
        assertEquals("42", body.get("hostUserID"));
        assertEquals("1101", body.get("hostAppid"));
        assertEquals("PAY", body.get("cloudPayToken"));
        String plain = String.join("\n", "POST", "/cmd/CloudCheckLoginV2", "json", "ysdk", seen.get("time"), seen.get("body"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("YOUR_CLOUD_GAME_SECRET_KEY".getBytes(UTF_8), "HmacSHA256"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(plain.getBytes(UTF_8))), seen.get("digest"));

        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        assertEquals(0, record.flag);
        assertEquals(7, record.platform);
        assertEquals("42", record.open_id);
        assertEquals("cloud_pf", record.pf);
        assertEquals("cloud_key", record.pf_key);
        assertEquals(2, record.getLoginType());
        assertTrue(activity.getGameView() != null);
    }

    @Test
    public void badJsonLoginInfoIsReportedWith103101() {
        FreeLoginUserApiImpl.getInstance().freeLogin("{not json", "qq", "PAY");
        assertTrue(BeaconReport.getInstance().events.stream().anyMatch(
                e -> e.params != null && "103101".equals(e.params.get("ret"))));
    }
}
