package com.tencent.ysdk.shell.module.hades;

import static com.tencent.ysdk.shell.module.stat.StatTestEnv.waitFor;
import static org.junit.Assert.*;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigResponse;

import host.BackendServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * Checks that a pulled dex is kept only when its md5 matches.
 */
@RunWith(RobolectricTestRunner.class)
public class HadesApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clears the HadesApi singleton so each pull is handled from scratch. dex_info is a JSON
     * string inside the answer, which is why its quotes are escaped twice.
     */
    private void pull(String url, String md5) throws Exception {
        Field f = HadesApi.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        String dex = "{\\\"main\\\":\\\"p.Main\\\",\\\"md5\\\":\\\"" + md5 + "\\\",\\\"url\\\":\\\"" + url + "\\\"}";
        new PullConfigResponse().parseSuccessResponse(0,
                new SafeJSONObject("{\"ret\":0,\"time\":\"1\",\"data\":{\"dex_info\":\"" + dex + "\"}}"));
    }

    private static boolean logged(String start) {
        return ShadowLog.getLogsForTag("YSDK Hades").stream().anyMatch(l -> l.msg.startsWith(start));
    }

    @Test
    public void dexIsKeptOnlyWhenItsMd5Matches() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "patch.json").toPath(), "dex bytes".getBytes("UTF-8"));
        // The first value is the md5 the downloaded file must match. The second is a different
        // value.
        String md5 = "c508c4e35784d29a9e8b5e295979687c", wrong = "00000000000000000000000000000000";
        BackendServer server = BackendServer.start(dir);
        try {
            YSDKSystem.getInstance().init(null, true);
            // A kept download is stored as "<md5>.jar" in the app's hades directory.
            File hades = RuntimeEnvironment.getApplication().getDir("hades", Context.MODE_PRIVATE);
            pull(server.url() + "/dex/patch", md5);
            // Waits for "YSDK Hades" log lines that start with "load" or "md5 mismatch".
            waitFor(() -> logged("load"));
            assertTrue(new File(hades, md5 + ".jar").exists());
            pull(server.url() + "/dex/patch", wrong);
            waitFor(() -> logged("md5 mismatch"));
            // A mismatched download leaves no jar behind.
            assertFalse(new File(hades, wrong + ".jar").exists());
        } finally {
            server.stop();
        }
    }
}
