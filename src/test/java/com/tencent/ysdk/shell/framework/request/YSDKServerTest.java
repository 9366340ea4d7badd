package com.tencent.ysdk.shell.framework.request;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import host.BackendServer;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * Sends real HTTP requests through YSDKServer to a local BackendServer that serves a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class YSDKServerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Records which call-back ran. Either one sets done, so send() can stop waiting.
     */
    static class PingRequest extends HttpRequest {
        HttpResponse response;
        int failRet;
        boolean done;

        PingRequest(String path) {
            super(path);
        }

        @Override
        protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
            response = new HttpResponse();
            response.parseSuccessResponse(ret, jsonData);
            done = true;
        }

        @Override
        protected void onRequestFailure(int ret, String error) {
            failRet = ret;
            done = true;
        }
    }

    private PingRequest send(String path) throws InterruptedException {
        PingRequest r = new PingRequest(path);
        YSDKServer.getInstance().doRequest(r);
        // Waits up to 10 s and idles the main looper between checks in case the call-back is
        // posted there. The assert makes a hang fail instead of returning an empty request.
        long end = System.currentTimeMillis() + 10000;
        while (!r.done && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(r.done);
        return r;
    }

    @Test
    public void requestReachesBackendAndJsonIsParsed() throws Exception {
        File dir = tmp.newFolder();
        // The file ping.json is the reply to the path /test/ping.
        Files.write(new File(dir, "ping.json").toPath(), "{\"ret\":0,\"msg\":\"pong\"}".getBytes("UTF-8"));
        BackendServer server = BackendServer.start(dir);
        try {
            AppSharePreferenceMgr.put("key_debug_http_domain", server.url());
            PingRequest r = send("/test/ping");
            assertEquals(0, r.response.ret);
            assertEquals("pong", r.response.msg);
            // A path with no file gives HTTP 404, which reaches onRequestFailure as ret.
            assertEquals(404, send("/test/absent").failRet);
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerGivesFailure() throws Exception {
        // Nothing listens on port 1 of loopback, so the failure path runs with ret -1 and no
        // response is built.
        AppSharePreferenceMgr.put("key_debug_http_domain", "http://127.0.0.1:1");
        PingRequest r = send("/test/ping");
        assertNull(r.response);
        assertEquals(-1, r.failRet);
    }
}
