package com.tencent.ysdk.shell.module.stat;

import static com.tencent.ysdk.shell.module.stat.StatTestEnv.events;
import static com.tencent.ysdk.shell.module.stat.StatTestEnv.fresh;
import static org.junit.Assert.*;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatHelperTest {
    /**
     * Each test calls fresh() with this domain. Only beacon events are checked.
     */
    private static final String DOMAIN = "http://127.0.0.1:1";
    @Test
    public void reportFormsReachBeaconWithMergedCommonFields() throws Exception {
        fresh(DOMAIN, "{}");
        StatHelper.reportEventData("YSDK_T_Event", 0, "d", 2, "oid", Collections.singletonMap("k", "v"),
                System.currentTimeMillis(), true, StatConstants.EventType.Click, "btn");
        Map<String, String> p = events("YSDK_T_Event").get(0).params;
        assertEquals("v", p.get("k"));
        assertEquals("btn", p.get("event_target"));
        assertEquals("oid", p.get("openid")); // common fields merged in
        // Each event is also sent without the "YSDK_" prefix under the tunnel app key.
        assertEquals("YOUR_BEACON_TUNNEL_APPKEY", events("T_Event").get(0).appKey);

        StatHelper.reportPageData("YSDK_T_Page", 0, "d", null, 0, true, StatConstants.PageType.Default,
                "p1", "pv1", null, "dropped");
        // Page reports never carry event_target, whatever the last argument.
        assertFalse(events("YSDK_T_Page").get(0).params.containsKey("event_target"));

        StatHelper.reportApiEventWithDeviceInfo("YSDK_T_Api", 5, "bad", null);
        // ret is reported as a string.
        assertEquals("5", events("YSDK_T_Api").get(0).params.get("ret"));
    }

    @Test
    public void beaconOffSendsBothFallbackEvents() throws Exception {
        // With the beacon switch off, exactly two events go out. One is a YSDK_Report_Fail naming
        // the event, and the other is the unprefixed copy that keeps the event's own params.
        fresh(DOMAIN, "{\"YSDK_BEACON_SWITCH\":\"0\"}");
        StatHelper.reportApiEventWithDeviceInfo("YSDK_T_Off", 0, "d", Collections.singletonMap("k", "v"));
        List<BeaconEvent> all = BeaconReport.getInstance().events;
        assertEquals(2, all.size());
        assertEquals("YSDK_T_Off", events("YSDK_Report_Fail").get(0).params.get("failedEventName"));
        assertEquals("v", events("T_Off").get(0).params.get("k"));
        assertEquals("YOUR_BEACON_TUNNEL_APPKEY", events("T_Off").get(0).appKey);
    }

    @Test
    public void commonFieldFailureIsReportedAndEventStillGoes() throws Exception {
        fresh(DOMAIN, "{}");
        AppSharePreferenceMgr.put("KEY_YSDK_QIMEI", 5); // a stored id of the wrong type
        StatHelper.reportApiEventWithDeviceInfo("YSDK_T_Err", 0, "d", null);
        BeaconEvent err = events("YSDK_Report_Error").get(0);
        assertEquals("YSDK_T_Err", err.params.get("failedEventName"));
        // The failure message carries the exception class, and the event itself is still marked as
        // sent.
        assertTrue(err.params.get("failedEventMessage").contains("ClassCastException"));
        assertTrue(events("YSDK_T_Err").get(0).succeed);
    }

    @Test
    public void gameDurationNeedsASecondAndIsSampledByFrequence() throws Exception {
        fresh(DOMAIN, "{\"YSDK_STAT_REPORT_FREQUENCE\":\"1\"}");
        // Create and stop come less than a second apart, so no duration is sent.
        StatHelper.reportGameDurationEvent(StatHelper.GameEventOnCreate);
        StatHelper.reportGameDurationEvent(StatHelper.GameEventOnStop);
        assertEquals(0, events(StatHelper.EVENT_USER_GAME_DURATION).size());

        Field start = StatHelper.class.getDeclaredField("sGameStartTime");
        start.setAccessible(true);
        // The start time is moved 5 s back so that every timer event is over the one-second
        // minimum.
        start.set(null, System.currentTimeMillis() - 5000);
        for (int i = 0; i < 100; i++) {
            StatHelper.reportGameDurationEvent(StatHelper.GameEventTimer);
        }
        int sent = events(StatHelper.EVENT_USER_GAME_DURATION).size();
        // 100 calls kept one in two should give about 50. The bounds leave room for sampling
        // chance.
        assertTrue(sent > 25 && sent < 100); // one in two kept with frequence 1, one in eleven by default
    }
}
