package com.tencent.ysdk.shell.module.icon.util;

import android.graphics.Rect;
import android.view.View;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public class IconViewUtils {

    /**
     * 浮标松手后要贴的边: 1 左右两边中较近的一边, 3 上下两边中较近的一边.
     * screenRect 为空时用整个屏幕.
     */
    public static int getIconViewEdgeByLocation(View view, int x, int y, Rect screenRect) {
        Rect rect = getScreenRect(view, screenRect);
        int centerX = x + view.getMeasuredWidth() / 2;
        int centerY = y + view.getMeasuredHeight() / 2;
        int toSide = Math.min(centerX - rect.left, rect.right - centerX);
        int toTopOrBottom = Math.min(centerY - rect.top, rect.bottom - centerY);
        // Ties go to 1. Example: rect 1000x500, view 100x100 at (50,200). Then centreX is 100,
        // giving toSide 100, and centreY is 250, giving toTopOrBottom 250, so the result is 1.
        return toSide <= toTopOrBottom ? 1 : 3;
    }

    public static Rect getScreenRect(View view, Rect screenRect) {
        // A zero-width or zero-height rect also falls back to the full screen.
        if (screenRect != null && !screenRect.isEmpty()) {
            return screenRect;
        }
        return new Rect(0, 0, ViewUtils.getScreenWidth(view.getContext()), ViewUtils.getScreenHeight(view.getContext()));
    }
}
