package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 内置浏览器视图：网页和右上角的关闭按钮。关闭类型：1 关闭按钮，2 空白区域，3 返回键，4 其它
 */
public class WebBrowserView extends FrameLayout {

    protected WebView mWebView;
    protected YSDKWebBrowser mPresenter;
    protected Button mCloseBtn;

    /**
     * width、height 为网页区域的像素大小
     */
    public WebBrowserView(Context context, float width, float height) {
        super(context);
        // Pixel sizes are cut to int, so 320.7f becomes 320.
        init((int) width, (int) height);
    }

    public WebBrowserView(Context context) {
        super(context);
        // With no size given, the web page fills this view.
        init(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public WebBrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public WebBrowserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void init(int width, int height) {
        // The layout must hold both ids below, or findViewById returns null and the following
        // lines throw.
        LayoutInflater.from(getContext()).inflate(Res.layout("com_tencent_ysdk_web_browser_view"), this);
        mWebView = findViewById(Res.id("com_tencent_ysdk_web_browser_webview"));
        mWebView.setLayoutParams(new LayoutParams(width, height));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mCloseBtn = findViewById(Res.id("com_tencent_ysdk_web_browser_close"));
        // The presenter is created before the WebViewClient and click listener that call into it.
        mPresenter = new YSDKWebBrowser(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mPresenter.onPageStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mPresenter.onPageFinish();
            }
        });
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 按下时变暗，关闭处理完再由子类恢复
                mCloseBtn.setAlpha(0.5f);
                closeH5(1);
            }
        });
        // Runs last, so an overriding buildWindow sees mWebView, mCloseBtn and mPresenter set. It
        // runs inside this constructor, so a subclass's own fields are not yet initialized.
        buildWindow();
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * 构造完成时调用，子类在这里设置窗口的焦点等
     */
    public void buildWindow() {
    }

    public void closeH5(int closeType) {
        // Loading stops before the presenter may remove this view from the window and notify the
        // listener.
        onWebViewClose();
        mPresenter.onBrowserClose(closeType);
    }

    /**
     * 关闭前停止加载网页
     */
    protected void onWebViewClose() {
        mWebView.stopLoading();
    }

    /**
     * 返回键：网页能后退就后退，否则关闭（类型 3）
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both DOWN and UP of the back key, so it never reaches the host. It acts only on
        // UP, so one press does one step.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mWebView != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    closeH5(3);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
