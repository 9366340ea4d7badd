package com.tencent.ysdk.shell.framework.web.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowWebViewTest {

    @Test
    public void closeTellsPresenterAndRestoresButtonRemoveViewDestroysWebView() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FloatWindowWebView view = new FloatWindowWebView(activity);
        activity.setContentView(view);
        final List<Integer> closes = new ArrayList<>();
        view.mPresenter = new YSDKWebBrowser(view) {
            @Override
            public void onBrowserClose(int closeType) {
                closes.add(closeType);
            }
        };
        // Clicking close dims the button to half alpha at once. The presenter gets close type 1,
        // and full alpha comes back, only after the main looper runs.
        view.mCloseBtn.performClick();
        assertEquals(0.5f, view.mCloseBtn.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), closes);
        assertEquals(1f, view.mCloseBtn.getAlpha(), 0f);

        WebView webView = view.mWebView;
        // removeView must destroy the WebView.
        view.removeView();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        // closeH5(3) reaches the presenter as close type 4 once the looper runs.
        view.closeH5(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 4), closes);
    }
}
