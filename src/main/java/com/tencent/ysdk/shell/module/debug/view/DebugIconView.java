package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

/**
 * 调试悬浮球：dev 环境下显示在屏幕左上角的小窗口，点击打开调试面板
 */
public class DebugIconView extends TextView {

    public DebugIconView(Context context) {
        super(context);
        setText("Debug");
        setTextColor(Color.WHITE);
        setBackgroundColor(0xCCE53935);
        int padding = ViewUtils.dip2px(context, 8);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugViewManager.getInstance().showDebugConfigView();
            }
        });
    }

    public void showDebugIconView() {
        if (getParent() != null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        // 不抢游戏的焦点，窗口外的触摸交给游戏
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        DebugViewManager.getInstance().getWindowManager().addView(this, layoutParams);
    }

    public void closeDebugIconView() {
        if (getParent() != null) {
            DebugViewManager.getInstance().getWindowManager().removeView(this);
        }
    }
}
