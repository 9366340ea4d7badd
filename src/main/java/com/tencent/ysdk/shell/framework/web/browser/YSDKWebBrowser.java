package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * 内置浏览器的 Presenter：把网页的开始、完成和关闭告诉监听者
 */
public class YSDKWebBrowser {

    public interface OnBrowserStateChangeListener {
        void onPageStart();

        void onPageFinish();

        void onClose(int condition);
    }

    private final WebBrowserView mView;
    private OnBrowserStateChangeListener mListener;
    // 由 open 加到窗口上的，关闭时移除窗口
    private boolean mInWindow;

    public YSDKWebBrowser(WebBrowserView view) {
        mView = view;
    }

    /**
     * 在当前 Activity 上用一个全屏窗口打开网页
     */
    public static void open(Context context, String url, OnBrowserStateChangeListener listener) {
        FloatWindowWebView view = new FloatWindowWebView(context);
        // The listener and window flag are set before addView and loadUrl, so the first page
        // callbacks and any close see them.
        view.mPresenter.mListener = listener;
        view.mPresenter.mInWindow = true;
        // 宽高缺省为 MATCH_PARENT
        getWindowManager().addView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL));
        view.loadUrl(url);
    }

    private static WindowManager getWindowManager() {
        // Uses the SDK's current activity, not the context passed to open. removeView goes through
        // the same manager.
        return (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
    }

    public void onPageStart() {
        if (mListener != null) {
            mListener.onPageStart();
        }
    }

    public void onPageFinish() {
        if (mListener != null) {
            mListener.onPageFinish();
        }
    }

    public void onBrowserClose(int closeType) {
        if (mInWindow) {
            // Cleared before removeView, so a second close does not remove the view again. The
            // listener is still told on every close.
            mInWindow = false;
            getWindowManager().removeView(mView);
        }
        if (mListener != null) {
            mListener.onClose(closeType);
        }
    }
}
