package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * 把浮标限制在刘海以外的安全区域内
 */
public class CutoutIconViewInterceptor implements IconViewInterceptor {

    private final Rect mSafeRect;

    /**
     * @param safeRect 屏幕中不被刘海遮挡的区域
     */
    public CutoutIconViewInterceptor(Rect safeRect) {
        mSafeRect = safeRect;
    }

    @Override
    public boolean correctLocation(View view, Point point, boolean force) {
        // Clamps the icon to the safe rect. With left 0, right 1000 and width 100, x 950 becomes
        // 900 and x -20 becomes 0. If the view is wider than the rect, the left edge wins.
        point.x = Math.max(mSafeRect.left, Math.min(point.x, mSafeRect.right - view.getMeasuredWidth()));
        point.y = Math.max(mSafeRect.top, Math.min(point.y, mSafeRect.bottom - view.getMeasuredHeight()));
        // Always true: force is ignored and the point is always clamped.
        return true;
    }

    @Override
    public Rect getScreenRect() {
        // This is the rect held by the interceptor, not a copy.
        return mSafeRect;
    }
}
