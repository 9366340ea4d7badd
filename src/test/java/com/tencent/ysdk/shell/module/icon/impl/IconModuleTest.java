package com.tencent.ysdk.shell.module.icon.impl;

import static android.view.MotionEvent.*;
import static com.tencent.ysdk.shell.module.icon.impl.IconTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.bubble.BubbleCommandImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class IconModuleTest {
    /**
     * The ITEM arguments are uniq_id, title and last_ts. uniq_id is also used as the url suffix
     * and the red point id.
     */
    private static final String GIFT = String.format(ITEM, "gift", "礼包", "5");
    private static final String NOTICE = String.format(ITEM, "notice", "公告", "5");

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void loginShowsIconOnceAndReports() throws Exception {
        start(menu(GIFT));
        BeaconReport.getInstance().events.clear(); // what former tests reported
        // A baseline, so only the requests made by these two logins are counted.
        int requests = reported("YSDK_Icon_Request");
        // Two sign-ins send two menu requests but still show a single icon.
        login();
        login();
        assertEquals(1, all("com_tencent_ysdk_icon_image").size());
        assertEquals(requests + 2, reported("YSDK_Icon_Request"));
        BeaconEvent receive = BeaconReport.getInstance().events.stream().filter(e -> e.code.equals("YSDK_Icon_Request_Receive")).findFirst().get();
        assertEquals("1", receive.params.get("icon_can_be_showed")); // this answer's state
    }

    @Test
    public void badAnswerOrNoItemsShowNoIcon() throws Exception {
        // A busy answer with ret 1 shows no icon, and so does a menu with no items.
        start("{\"ret\":1,\"msg\":\"busy\"}");
        login();
        assertNull(icon());
        answer("get_menu", menu());
        login();
        assertNull(icon());
    }

    @Test
    public void dragSnapsToEdgeAndTapOpensMenuTabs() throws Exception {
        start(menu(GIFT, NOTICE));
        login();
        View icon = icon();
        // The drag moves 200 across and 30 down, from (20,170) to (220,200).
        touch(icon, ACTION_DOWN, 20, 170);
        touch(icon, ACTION_MOVE, 220, 200);
        // The remove area appears while dragging and goes away on release.
        assertNotNull(find("com_tencent_ysdk_icon_movetoremove_icon"));
        touch(icon, ACTION_UP, 220, 200);
        // On release the icon snaps to the right edge of the 320-wide screen. Its y is the start
        // of 156 plus the 30 dragged.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getRootView().getLayoutParams();
        assertEquals(320 - icon.getRootView().getWidth(), lp.x);
        assertEquals(156 + 30, lp.y);
        assertNull(find("com_tencent_ysdk_icon_movetoremove_icon"));

        // A tap opens the menu, hides the icon and loads the first tab's url.
        tap(icon);
        ViewGroup tabs = (ViewGroup) find("com_tencent_ysdk_float_window_tabs");
        assertEquals(2, tabs.getChildCount());
        assertNull(icon());
        assertEquals("https://example.com/gift", loadedUrl());
        tabs.getChildAt(1).performClick();
        assertEquals("https://example.com/notice", loadedUrl());
        // Closing the browser brings the icon back.
        find("com_tencent_ysdk_web_browser_close").performClick();
        assertNull(find("com_tencent_ysdk_float_window_tabs"));
        assertNotNull(icon());
    }

    @Test
    public void dropOnRemoveAreaThenTwoFlipsBringItBack() throws Exception {
        Activity activity = start(menu(GIFT)).get();
        // Registers an accelerometer for the flip detection to listen to.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        login();
        View icon = icon();
        touch(icon, ACTION_DOWN, 20, 170);
        touch(icon, ACTION_MOVE, 40, 190);
        FloatMenuBG bg = (FloatMenuBG) find("com_tencent_ysdk_icon_movetoremove_icon").getRootView();
        assertFalse(bg.isInRange(icon)); // not yet over the remove area
        Rect remove = bg.getMoveEdge();
        // Moves the touch point by the gap to the remove area's centre so the icon lands inside
        // it.
        float x = 40 + remove.centerX() - 26 - 20;
        float y = 190 + remove.centerY() - 26 - 176;
        touch(icon, ACTION_MOVE, x, y);
        touch(icon, ACTION_UP, x, y);
        assertNull(icon());
        // Z goes from face up to face down and back, twice.
        for (float z : new float[]{9.8f, -9.8f, -9.8f, 9.8f}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, z}).build());
        }
        assertNotNull(icon());
    }

    @Test
    public void newerTsShowsRedPointsUntilOpened() throws Exception {
        // Both items have has_red set. Whichever tab is open already counts as read.
        start(menu(GIFT, NOTICE));
        login();
        assertNotNull(find("com_tencent_ysdk_icon_red_point"));
        tap(icon());
        ViewGroup tabs = (ViewGroup) find("com_tencent_ysdk_float_window_tabs");
        int red = Res.id("com_tencent_ysdk_icon_item_red_point");
        // The first tab opens on the tap, so only the second shows a red point.
        assertFalse(tabs.getChildAt(0).findViewById(red).isShown());
        assertTrue(tabs.getChildAt(1).findViewById(red).isShown());
        tabs.getChildAt(1).performClick();
        find("com_tencent_ysdk_web_browser_close").performClick();
        // Once both tabs have been opened, the icon loses its red point.
        assertNull(find("com_tencent_ysdk_icon_red_point"));
    }

    @Test
    public void bubbleShowsAndPauseResumeHideAndShowIcon() throws Exception {
        ActivityController<Activity> controller = start(menu(GIFT));
        login();
        MsgItem item = new MsgItem();
        item.setText("新消息");
        // The bubble shows the message text next to the icon.
        new BubbleCommandImpl(item).execute();
        assertEquals("新消息", ((TextView) find("com_tencent_ysdk_icon_bubble")).getText().toString());
        // Pausing hides the icon and resuming shows it again.
        controller.pause();
        assertNull(icon());
        controller.resume();
        assertNotNull(icon());
    }

    @Test
    public void failedLoginOrLogoutRemovesIcon() throws Exception {
        start(menu(GIFT));
        login();
        assertNotNull(icon());
        // A failed token check, ret 1 with flag 3100, removes the icon. A later successful one
        // brings it back.
        answer("check_token", "{\"ret\":1,\"flag\":3100,\"msg\":\"expired\"}");
        YSDKApi.login(ePlatform.Guest);
        waitFor(() -> icon() == null);
        answer("check_token", "{\"ret\":0,\"flag\":0,\"open_id\":\"o2\"}");
        login();
        assertNotNull(icon());
        YSDKApi.logout();
        waitFor(() -> icon() == null);
    }
}
