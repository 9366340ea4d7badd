package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 弹窗消息（类型 1）：背景图、标题、正文、跳转按钮和关闭按钮
 */
public class PopWindowView extends FrameLayout implements View.OnClickListener {

    private final ImageView mBgImage;
    private final TextView mTitle;
    private final TextView mText;
    private final Button mPushButton;
    private final Button mCloseButton;
    private MsgItem mMsgItem;

    public PopWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout("com_tencent_ysdk_msgbox_pop_window"), this);
        mBgImage = findViewById(Res.id("com_tencent_ysdk_msgbox_pop_bg"));
        mTitle = findViewById(Res.id("com_tencent_ysdk_msgbox_pop_title"));
        mText = findViewById(Res.id("com_tencent_ysdk_msgbox_pop_text"));
        mPushButton = findViewById(Res.id("com_tencent_ysdk_msgbox_pop_button"));
        mCloseButton = findViewById(Res.id("com_tencent_ysdk_msgbox_pop_close"));
        mPushButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    public void updateViewContent(MsgItem item) {
        // Kept so onClick knows which message's link and bubble to use.
        mMsgItem = item;
        mTitle.setText(item.getTitle());
        mText.setText(item.getText());
        mPushButton.setText(item.getPushButtonText());
        // The background is loaded from the item's image URL.
        ViewUtils.setBitmapToImageView(mBgImage, item.getBgPicUrl());
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the window and show the bubble. The window is removed before any
        // jump.
        closeWindow(this, mMsgItem);
        if (v == mPushButton) {
            // Only the push button opens the item's link; the close button just closes.
            IntentRouter.commonJump(getContext(), mMsgItem.getPushButtonUrl(), null, 8, null, null);
        }
    }

    /**
     * 关掉消息窗口，并在图标上展示这条消息的气泡
     */
    static void closeWindow(View view, MsgItem item) {
        WindowManager wm = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The view must be attached through this activity's WindowManager; removeView throws
        // IllegalArgumentException otherwise.
        wm.removeView(view);
        // The bubble for the item appears only after the window is gone.
        item.getBubbleCommand().execute();
    }
}
