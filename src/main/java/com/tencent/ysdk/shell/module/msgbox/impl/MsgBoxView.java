/*
 * Displays message box items over the host activity. showMsg waits for the item's show delay on
 * the main looper, then picks a presentation by message type: a pop-up panel, a tip banner at the
 * top, a toast, or an in-app web page. The panel, tip and web cases are queued as floating-window
 * commands, while the toast is shown at once; each case reports a show event when it is
 * dispatched. mMsgItem is the shared state the show methods read, and windows are added through
 * the current activity's WindowManager.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.bubble.BubbleCommandImpl;

import java.util.HashMap;

public class MsgBoxView implements MsgBoxContract.View
{
    private MsgBoxContract.Presenter mPresenter;
    /**
     * The item that the private show methods and reportRequestTime read; it is set just before
     * each display runs.
     */
    private MsgItem mMsgItem;
    private WindowManager mWindowManager;

    @Override
    public void setPresenter(MsgBoxContract.Presenter presenter)
    {
        this.mPresenter = presenter;
        // The presenter is started as soon as it is attached.
        presenter.start();
    }

    @Override
    public void showMsg(final MsgItem msgItem)
    {
        if (msgItem == null)
        {
            Logger.w("YSDK MSGBOX", "Msg is null please check it");
            return;
        }
        Looper mainLooper = YSDKSystem.getInstance().getLooper(0);
        Handler handler = new Handler(mainLooper);
        // The long literal keeps the product in long arithmetic; for example, 5 seconds gives 5000
        // ms. A negative delay is clamped to 0, so the item shows right away.
        long delayMs = msgItem.getShowDelaySec() * 1000L;
        if (delayMs < 0)
        {
            delayMs = 0;
        }

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // mMsgItem is what the show methods read; each queued window command sets it
                    // again, so a newer message cannot replace it before the command runs.
                    MsgBoxView.this.mMsgItem = msgItem;
                    int messageType = msgItem.getMessageType();
                    // Types 1, 2 and 4 go through the floating-window queue and type 3 is shown
                    // directly; any other type shows and reports nothing.
                    switch (messageType)
                    {
                        case 1:
                            AbstractFloatingWindowCommand showWind = new AbstractFloatingWindowCommand(2)
                            {
                                @Override
                                protected void executeWithTryCatch()
                                {
                                    MsgBoxView.this.mMsgItem = msgItem;
                                    showWindow();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(showWind);
                            // The show event is reported when the command is queued, not when the
                            // window appears.
                            MsgBoxModuleStat.reportMsgBoxShowEvent("YSDK_MsgBox_POP",
                                    0, "showPopView",
                                    msgItem.getMessageId(), msgItem.getH5Url());
                            break;
                        case 2:
                            AbstractFloatingWindowCommand showTips = new AbstractFloatingWindowCommand(2)
                            {
                                @Override
                                protected void executeWithTryCatch()
                                {
                                    MsgBoxView.this.mMsgItem = msgItem;
                                    showTips();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(showTips);
                            MsgBoxModuleStat.reportMsgBoxShowEvent("YSDK_MsgBox_SHOW_TIPS",
                                    0, "showTipsView",
                                    msgItem.getMessageId(), msgItem.getH5Url());
                            break;
                        case 3:
                            showToast();
                            MsgBoxModuleStat.reportMsgBoxShowEvent("YSDK_MsgBox_SHOW_TOAST",
                                    0, "showToast",
                                    msgItem.getMessageId(), msgItem.getH5Url());
                            break;
                        case 4:
                            AbstractFloatingWindowCommand showWeb = new AbstractFloatingWindowCommand(2)
                            {
                                @Override
                                protected void executeWithTryCatch()
                                {
                                    MsgBoxView.this.mMsgItem = msgItem;
                                    showWebView();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(showWeb);
                            MsgBoxModuleStat.reportMsgBoxShowEvent("YSDK_MsgBox_SHOW_H5",
                                    0, "showH5View",
                                    msgItem.getMessageId(), msgItem.getH5Url());
                            break;
                    }
                }
                catch (Exception e)
                {
                    // Any exception during dispatch is printed and swallowed rather than thrown
                    // into the main looper.
                    e.printStackTrace();
                }
            }
        }, delayMs);
    }

    /**
     * Uses the application context, so the toast does not need an activity; failures are ignored.
     */
    private void showToast()
    {
        try
        {
            Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), mMsgItem.getText(), Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds the pop-up from the copy returned by cloneSelf and gives the copy its own bubble
     * command, so mMsgItem itself gets none.
     */
    private void showWindow()
    {
        try
        {
            // Reports the background picture URL, with the push and business IDs appended,
            // together with the item's duration.
            reportRequestTime(mMsgItem.getBgPicUrl(), "2");

            MsgItem item = (MsgItem) mMsgItem.cloneSelf();
            item.setBubbleCommand(new BubbleCommandImpl(item));

            PopWindowView popWindowView = new PopWindowView(YSDKSystem.getInstance().getPluginContext());

            MsgBoxView.this.addWindow(popWindowView);

            popWindowView.updateViewContent(item);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the H5 URL, tagged with the push and business IDs, through the intent router; closing
     * the page runs the copy's bubble command.
     */
    private void showWebView()
    {
        HashMap<String, String> extData = new HashMap<String, String>();
        extData.put("pushId", mMsgItem.getMessageId());
        extData.put("businessId", mMsgItem.getBussinessId());
        reportRequestTime(mMsgItem.getH5Url(), "3");

        MsgItem item = (MsgItem) mMsgItem.cloneSelf();
        // Final so that the onClose callback can reach it.
        final BubbleCommandImpl command = new BubbleCommandImpl(item);
        item.setBubbleCommand(command);
        IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), WebViewStatHelper.appendPushID(item.getH5Url(), item.getMessageId(), item.getBussinessId()), null, 8, extData, new YSDKWebBrowser.OnBrowserStateChangeListener()
        {
            @Override
            public void onPageStart()
            {

            }

            @Override
            public void onPageFinish()
            {

            }

            @Override
            public void onClose(int condition)
            {
                command.execute();
            }
        });
    }

    private void showTips()
    {
        try
        {
            reportRequestTime(mMsgItem.getBgPicUrl(), "4");

            TipView tipView = new TipView(YSDKSystem.getInstance().getPluginContext());

            MsgItem item = (MsgItem) mMsgItem.cloneSelf();
            item.setBubbleCommand(new BubbleCommandImpl(item));

            // The tip spans the screen width at content height; addFloatWindow takes height before
            // width, hence this argument order.
            addFloatWindow(tipView, WindowManager.LayoutParams.WRAP_CONTENT, ViewUtils.getScreenWidth(tipView.getContext()));
            tipView.updateViewContent(item);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Reads mMsgItem, so it must be called while mMsgItem holds the item being shown.
     */
    private void reportRequestTime(String url, String requestType)
    {
        long duration = mMsgItem.getDuration();
        WebViewStatHelper.reportWebViewPreLoadTime(duration, WebViewStatHelper.appendPushID(url, mMsgItem.getMessageId(), mMsgItem.getBussinessId()), requestType, false);
    }

    /**
     * Adds the view only if it has no parent, so adding the same view twice is ignored.
     */
    public void addWindow(View view)
    {
        mWindowManager = getWindowManager();
        if (view.getParent() == null)
        {
            // An application panel attaches to the current activity's window.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            mWindowManager.addView(view, layoutParams);
        }
    }

    /**
     * A content-sized float window with the same placement and flags as the three-argument form.
     */
    public void addFloatWindow(View view)
    {
        addFloatWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * A top-centred panel: FLAG_NOT_FOCUSABLE leaves key input with the activity, and
     * FLAG_NOT_TOUCH_MODAL lets touches outside the view reach the windows behind it. A view that
     * already has a parent is skipped.
     */
    public void addFloatWindow(View view, int height, int width)
    {

        mWindowManager = getWindowManager();
        if (view.getParent() == null)
        {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            mWindowManager.addView(view, layoutParams);
        }
    }

    /**
     * Fetches the service from the current activity on every call, so views attach to whichever
     * activity is current at that moment.
     */
    private WindowManager getWindowManager()
    {
        mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        return mWindowManager;
    }
}
