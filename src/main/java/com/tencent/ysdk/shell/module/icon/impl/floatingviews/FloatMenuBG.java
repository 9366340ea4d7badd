/*
 * Shows the translucent backdrop behind the open menu along with a removal target, and answers
 * whether a dragged point or view overlaps that target in screen coordinates. getMoveEdge computes
 * the target's on-screen rectangle, and both isInRange overloads test against it. changeFocus
 * swaps the target's picture and label color when its highlight state flips.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * 菜单出现后的半透明背景 和 删除按钮
 */
public class FloatMenuBG extends RelativeLayout {
    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_icon_floatmenu_bg";
    private static final String UI_ID_REMOVE_VIEW = "com_tencent_ysdk_icon_movetoremove_icon";
    private static final String UI_ID_REMOVE_VIEW_CLOSE_CLOSE = "com_tencent_ysdk_icon_close_text";
    private static final String UI_ID_REMOVE_VIEW_RES = "com_tencent_ysdk_icon_remove";
    private static final String UI_ID_REMOVE_VIEW_FOCUS_RES = "com_tencent_ysdk_icon_remove_focus";
    /**
     * Not read or written anywhere in this class.
     */
    public boolean isAdded = false;
    private ImageView moveToRemoveArea;
    private TextView closeAreaText;

    private int closeTextSelected;
    private int closeTextNormal;

    /**
     * Scratch buffer for getLocationOnScreen, shared by getMoveEdge and isInRange(View).
     */
    private int[] location = new int[2];
    private boolean isFocusNow = false;
    /**
     * Reused on every call, so getMoveEdge returns the same Rect object each time, and its values
     * change on the next call.
     */
    private Rect mRect = new Rect();

    public FloatMenuBG(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_VIEW), this);
        moveToRemoveArea = findViewById(Res.id(UI_ID_REMOVE_VIEW));
        closeAreaText = findViewById(Res.id(UI_ID_REMOVE_VIEW_CLOSE_CLOSE));
        closeTextSelected = Color.parseColor("#FFFFFF");
        closeTextNormal = Color.parseColor("#A6FFFFFF");
    }

    /**
     * Example: a target at screen position (100, 1800) measured 120x120 gives left 100, top 1800,
     * right 220, bottom 1920. Measured sizes are 0 before a layout pass, which gives an empty rect
     * that contains no point.
     */
    public Rect getMoveEdge() {
        moveToRemoveArea.getLocationOnScreen(location);//获取删除区域的位置
        mRect.left = location[0];
        mRect.top = location[1];
        mRect.right = mRect.left + moveToRemoveArea.getMeasuredWidth();
        mRect.bottom = mRect.top + moveToRemoveArea.getMeasuredHeight();
        return mRect;
    }

    //设置获取焦点变化
    public void changeFocus(boolean isFocus) {
        // isFocusNow turns repeated calls with the same value into no-ops, so resources are
        // reloaded only on a real change of state.
        if (isFocus) {
            if (!isFocusNow) {
                moveToRemoveArea.setImageResource(Res.drawable(UI_ID_REMOVE_VIEW_FOCUS_RES));
                ViewGroup.LayoutParams layoutParams = moveToRemoveArea.getLayoutParams();
                // Setting the same params again requests a fresh layout, so the view is laid out
                // again with the new drawable.
                moveToRemoveArea.setLayoutParams(layoutParams);
                closeAreaText.setTextColor(closeTextSelected);
                isFocusNow = true;
            }
        } else {
            if (isFocusNow) {
                isFocusNow = false;
                moveToRemoveArea.setImageResource(Res.drawable(UI_ID_REMOVE_VIEW_RES));
                ViewGroup.LayoutParams layoutParams = moveToRemoveArea.getLayoutParams();
                moveToRemoveArea.setLayoutParams(layoutParams);
                closeAreaText.setTextColor(closeTextNormal);
            }
        }
    }

    public boolean isInRange(int x, int y) {
        // Rect.contains includes the left and top edges and excludes the right and bottom ones, so
        // with the example rect x=220 is outside.
        return getMoveEdge().contains(x, y);
    }

    // --------------------如果接受的是可以删除的View
    public boolean isInRange(View view) {
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // This must run before the view's location is read. getMoveEdge also writes into location,
        // but it has already copied those values into mRect by the time the buffer is overwritten
        // below.
        Rect edge = getMoveEdge();
        view.getLocationOnScreen(location);
        // Rect.intersects needs a real overlap, so a view whose edge only touches the target does
        // not count.
        return edge.intersects(location[0], location[1], location[0] + width, location[1] + height);
    }
}
