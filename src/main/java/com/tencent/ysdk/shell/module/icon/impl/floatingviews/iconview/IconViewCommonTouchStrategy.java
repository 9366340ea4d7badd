/*
 * Turns raw touch events on a floating icon into callbacks. A quick tap becomes a click, a drag
 * past a small threshold becomes step-by-step position updates, and lifting the finger after a
 * drag reports a final position and an edge. A DOWN starts two main-thread timers: one ends the
 * window in which an UP still counts as a click, and the other blocks new DOWNs for a second. The
 * first MOVE past the threshold cancels both timers. Positions are built from the window layout
 * params, so setLayoutParams must be called before any MOVE or UP arrives.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;

import java.util.ArrayList;
import java.util.List;

public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {

    private static final int MIN_MOVE_DISTANCE = 12;
    private static final String TAG = "IconViewCommonTouchStrategy";
    /**
     * Static, so it is shared by every instance; setAppNotchSupport on one instance changes it for
     * all of them.
     */
    private static boolean sIsAppNotchSupport;
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    private float lastRawX;
    private float lastRawY;
    /**
     * Tried in the order they were added; the first one whose correctLocation returns true
     * supplies the screen rect, and the rest are skipped.
     */
    private List<IconViewInterceptor> mInterceptor = new ArrayList<>();
    private Point mLocation = new Point();
    /**
     * Starts empty and is replaced only when an interceptor accepts a correction; handleActionUp
     * passes it to edge detection.
     */
    private Rect mScreenRect = new Rect();
    private WindowManager.LayoutParams layoutParams;

    private static final int BASE_WHAT = 21;
    /**
     * Two distinct message codes for the two timers: 21 shifted left by 10 gives 21504, and
     * shifted left by 11 gives 43008.
     */
    private static final int CLICK_CALLBACK = (BASE_WHAT << 10);
    private static final int THROTTLE_CALLBACK = (BASE_WHAT << 11);
    private static final long THROTTLE_TIME_OUT = 1000;
    private static final long CLICK_TIME_OUT = ViewConfiguration.getTapTimeout();

    private Context mContext;

    /**
     * True from DOWN until the tap timeout fires or the first handled MOVE arrives; while it is
     * true, an UP is treated as a click.
     */
    private boolean mIsClick;
    /**
     * Stops a second onClick for the same tap if more than one UP arrives.
     */
    private boolean mIsClickConsumed;
    private boolean mIsThrottle;

    private IconViewTouchStrategy.IconViewTouchCallback mCallback;

    public IconViewCommonTouchStrategy(Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent event) {
        // The raw screen point is stored before dispatch because needUpdateViewPosition and the
        // move and up helpers read these fields.
        xInScreen = event.getRawX();
        yInScreen = event.getRawY();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Once a tap has started, further DOWNs are ignored for one second. MOVE and UP
                // events are still handled during that time, from this touch's point.
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                    lastRawX = xDownInScreen = xInScreen;
                    lastRawY = yDownInScreen = yInScreen;
                    break;
                }
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Jitter near the down point is ignored so it does not cancel a click. With a down
                // at x 100, a move to x 110 is skipped and a move to x 113 is handled.
                if (needUpdateViewPosition()) {
                    handleActionMove(view, event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // An UP inside the tap window fires the click and skips position reporting;
                // otherwise the UP is handled as the end of a drag.
                if (!handleActionClick(view)) {
                    handleActionUp(view);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (null != mCallback) {
                    mCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main looper; each timer only clears its flag and fires no callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    break;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    break;
                default:
                    break;
            }
        }
    };

    private void handleActionDown(MotionEvent event) {
        mIsClick = true;
        mIsClickConsumed = false;
        mIsThrottle = true;
        // After the tap timeout, mIsClick is false, so a slow release without moving goes through
        // handleActionUp and not onClick.
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (null != mCallback) {
            mCallback.onTouchDown();
        }
        // Seeds both the previous-event point used for move deltas and the down point used for the
        // 12-pixel threshold.
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        xDownInScreen = event.getRawX();
        yDownInScreen = event.getRawY();
    }

    private void handleActionMove(View view, MotionEvent event) {
        // The first handled move clears both flags and drops both timers, so a new DOWN is
        // accepted right after a drag.
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (null != mCallback) {
            // Movement is measured from the previous event, not from the down point, and
            // lastRawX/lastRawY are then moved to the current raw point, so each MOVE adds only its
            // own step. For example, with layoutParams.x 100, a previous raw x of 50 and a current
            // raw x of 58, the icon goes to x 108.
            int xMoveDistance = (int) (xInScreen - lastRawX);
            int yMoveDistance = (int) (yInScreen - lastRawY);
            // layoutParams must already be set here, or this line throws.
            mLocation.x = layoutParams.x + xMoveDistance;
            mLocation.y = layoutParams.y + yMoveDistance;
            lastRawX = event.getRawX();
            lastRawY = event.getRawY();
            correctLocation(view, mLocation);
            mCallback.onTouchMove(mLocation.x, mLocation.y);
        }
    }

    private boolean handleActionClick(View view) {
        if (mIsClick) {
            if (mIsClickConsumed) {
                return true;
            }
            mIsClickConsumed = true;
            mHandler.removeMessages(CLICK_CALLBACK);
            if (null != mCallback) {
                mCallback.onClick(view);
            }
            return true;
        }
        return false;
    }

    private void handleActionUp(View view) {
        if (null != mCallback) {
            // lastRawX and lastRawY are not advanced here, so only the step since the last handled
            // MOVE is added to the layout position.
            int xMoveDistance = (int) (xInScreen - lastRawX);
            int yMoveDistance = (int) (yInScreen - lastRawY);
            mLocation.x = layoutParams.x + xMoveDistance;
            mLocation.y = layoutParams.y + yMoveDistance;
            correctLocation(view, mLocation);
            // The edge is computed after interceptor correction, using the screen rect that
            // correction may have just replaced.
            int edge = IconViewUtils.getIconViewEdgeByLocation(view, mLocation.x, mLocation.y, getScreenRect());
            Logger.d(TAG, "edge : " + edge);
            correctLocationIfCorners(edge, view, mLocation);
            mCallback.onTouchUp(mLocation.x, mLocation.y, edge);
        }
    }

    // Keeps the point inside the screen bounds depending on the edge the icon snaps to.
    private void correctLocationIfCorners(int edge, View view, Point point) {
        int screenWidth = ViewUtils.getScreenWidth(mContext);
        int screenHeight = ViewUtils.getScreenHeight(mContext);
        switch (edge) {
            // Edge 1 clamps only y to 0 through screen height minus icon height; edge 3 clamps
            // only x to 0 through screen width minus icon width. For example, with a screen 1920
            // tall and an icon 120 tall, edge 1 turns y 1850 into 1800.
            case 1:
                if (point.y < 0) {
                    point.y = 0;
                } else if (point.y > screenHeight - view.getMeasuredHeight()) {
                    point.y = screenHeight - view.getMeasuredHeight();
                }
                break;
            case 3:
                if (point.x > screenWidth - view.getMeasuredWidth()) {
                    point.x = screenWidth - view.getMeasuredWidth();
                } else if (point.x < 0) {
                    point.x = 0;
                }
                break;
            // Edge 2 raises negative x and y to zero and then runs the default branch, which also
            // caps y at the bottom bound but x only at zero.
            case 2:
                if (point.x < 0) {
                    point.x = 0;
                }
                if (point.y < 0) {
                    point.y = 0;
                }
                // fall through
            default:
                if (point.y < 0) {
                    point.y = 0;
                } else if (point.y > screenHeight - view.getMeasuredHeight()) {
                    point.y = screenHeight - view.getMeasuredHeight();
                }
                if (point.x < 0) {
                    point.x = 0;
                }
                break;
        }
    }

    /**
     * Either axis alone is enough; the check is strictly greater than 12 pixels, so a move of
     * exactly 12 still counts as still.
     */
    private boolean needUpdateViewPosition() {
        return Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE || Math.abs(yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE;
    }

    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        mInterceptor.add(interceptor);
    }

    @Override
    public void forceCorrectLocation(View view, Point point) {
        correctLocation(view, point, true);
    }

    @Override
    public void correctLocation(View view, Point point) {
        correctLocation(view, point, false);
    }

    /**
     * With notch support off, the point is left as it is and mScreenRect keeps its last value.
     */
    private void correctLocation(View view, Point point, boolean force) {
        if (sIsAppNotchSupport) {
            for (IconViewInterceptor interceptor : mInterceptor) {
                if (interceptor.correctLocation(view, point, force)) {
                    mScreenRect = interceptor.getScreenRect();
                    break;
                }
            }
        } else {
            Logger.d(TAG, "app not support notch");
        }
    }

    @Override
    public void setAppNotchSupport(boolean isAppNotchSupport) {
        sIsAppNotchSupport = isAppNotchSupport;
    }

    @Override
    public Rect getScreenRect() {
        return mScreenRect;
    }

    @Override
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

}
