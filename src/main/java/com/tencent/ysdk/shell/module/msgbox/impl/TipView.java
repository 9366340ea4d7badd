package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 顶部提示消息（类型 2）：标题和正文，点一下关闭
 */
public class TipView extends FrameLayout {

    private final TextView mTitle;
    private final TextView mText;

    public TipView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_msgbox_tip_view"), this);
        mTitle = findViewById(Res.id("com_tencent_ysdk_msgbox_tip_title"));
        mText = findViewById(Res.id("com_tencent_ysdk_msgbox_tip_text"));
    }

    public void updateViewContent(final MsgItem item) {
        mTitle.setText(item.getTitle());
        mText.setText(item.getText());
        // Each update replaces the listener, so a click always closes with the last item set.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same close path as the pop window, so the bubble shows after the tip
                // goes.
                PopWindowView.closeWindow(TipView.this, item);
            }
        });
    }
}
