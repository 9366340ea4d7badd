package com.tencent.ysdk.shell.module.immersiveicon;

import static com.tencent.ysdk.shell.module.icon.impl.IconTestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each test here rebuilds the icon setup through IconTestSupport, so no state carries over between
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconApiImplTest {

    @Test
    public void performFeatureOpensNamedPageAndListenerHearsRedPoints() throws Exception {
        start(menu(String.format(ITEM, "gift", "礼包", "5"), String.format(ITEM, "notice", "公告", "5")));
        ImmersiveIconApiImpl api = ImmersiveIconApiImpl.getInstance();
        List<String> heard = new ArrayList<>();
        api.regOnStateChangeListener((info, redPoint) -> heard.add(info + ":" + redPoint));
        login();
        assertEquals("YSDK_2", api.getIconVersion());
        api.performFeature("notice");
        assertEquals("https://example.com/notice", loadedUrl());
        find("com_tencent_ysdk_web_browser_close").performClick();
        HashMap<String, String> data = new HashMap<>();
        data.put("from", "game");
        // The extra data goes onto the page URL as a query string, so "from" = "game" gives
        // "?from=game".
        api.performFeature("gift", data);
        assertEquals("https://example.com/gift?from=game", loadedUrl());
        // Each entry is info:redPoint. The first has an empty info and comes before any feature is
        // opened. The gift entry comes last, with its red point false.
        assertEquals("[:true, notice:true, gift:false]", heard.toString());
        server.stop();
    }

    @Test
    public void withoutModuleEveryCallDoesNothing() throws Exception {
        // With the module gone, every call must return quietly and the version must come back
        // empty.
        reset();
        ImmersiveIconApiImpl api = ImmersiveIconApiImpl.getInstance();
        api.performFeature("gift");
        api.performFeature("gift", new HashMap<>());
        // fail() throws if the listener is ever called, so a call here would break the test.
        api.regOnStateChangeListener((info, redPoint) -> fail());
        assertEquals("", api.getIconVersion());
        assertNull(api.immersiveIconInterface);
    }
}
