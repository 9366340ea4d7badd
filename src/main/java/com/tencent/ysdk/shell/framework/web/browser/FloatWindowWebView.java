package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A WebBrowserView for a floating window. buildWindow only makes the view focusable and takes
 * focus. closeH5 posts the close work to the web view's thread. removeView tears the web view down
 * and reports close type 4 to the presenter.
 */
public class FloatWindowWebView extends WebBrowserView {


    public FloatWindowWebView(Context context, float width, float height) {
        super(context, width, height);
    }

    public FloatWindowWebView(Context context) {
        super(context);
    }

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatWindowWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void buildWindow() {
        // Both flags must be set first, because requestFocus fails on a view that cannot take
        // focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus(View.FOCUS_DOWN);  //使当前视图取得焦点

    }

    /**
     * 关闭浏览器
     */
    @Override
    public void closeH5(final int closeType) {
        // With no web view, nothing is done and the presenter is not told.
        if (mWebView == null) {
            return;
        }
        // Runs later on the web view's thread. Exceptions are printed, not rethrown.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onWebViewClose();
                    mPresenter.onBrowserClose(closeType);
                    if (mCloseBtn != null) {
                        // Makes the close button fully opaque again.
                        mCloseBtn.setAlpha(1f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void removeView() {
        try {
            // If any step throws, the remaining steps are skipped.
            mWebView.stopLoading();
            mWebView.clearHistory();
            mPresenter.onBrowserClose(4);
            mWebView.destroy();
            // Clearing the reference makes a later closeH5 return early.
            mWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
