package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

/**
 * 浮标的触摸处理: 点击、拖动、松手贴边
 */
public interface IconViewTouchStrategy {

    void handleTouchEvent(View view, MotionEvent event);

    /**
     * Interceptors such as CutoutIconViewInterceptor keep the icon inside the area not covered by
     * the cutout.
     */
    void addInterceptor(IconViewInterceptor interceptor);

    void forceCorrectLocation(View view, Point point);

    void correctLocation(View view, Point point);

    void setAppNotchSupport(boolean isAppNotchSupport);

    /**
     * IconViewUtils treats a null or empty rect here as the whole screen.
     */
    Rect getScreenRect();

    void setLayoutParams(WindowManager.LayoutParams layoutParams);

    /**
     * 触摸结果回调, 坐标是浮标窗口的 x/y
     */
    interface IconViewTouchCallback {

        void onTouchDown();

        void onTouchMove(int x, int y);

        /**
         * @param edge IconViewUtils.getIconViewEdgeByLocation 的结果
         */
        void onTouchUp(int x, int y, int edge);

        void onClick(View view);

        void onCancel();
    }
}
