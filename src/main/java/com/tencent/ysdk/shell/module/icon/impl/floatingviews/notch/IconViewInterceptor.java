package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * 刘海屏下修正浮标位置
 */
public interface IconViewInterceptor {

    /**
     * @return true 表示已修正 point, 此后用 getScreenRect 作为可用区域
     */
    boolean correctLocation(View view, Point point, boolean force);

    /**
     * Callers that change the returned rect also move the interceptor's bounds.
     */
    Rect getScreenRect();
}
