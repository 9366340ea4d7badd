/*
 * Static helpers for view and screen work: converting between dp and pixels, snapshotting a view
 * into a bitmap, measuring screen, window, status bar and navigation bar sizes, and fetching
 * images from a URL. Size lookups read the default display through WindowManager or the activity's
 * decor view. The real-size variants use the full physical display on API levels above 17 and fall
 * back to the usable display metrics otherwise. The status bar height is cached in a static field
 * after the first nonzero lookup. Image loading either runs on a worker thread and posts the
 * bitmap back to an ImageView, or runs on the caller's thread and reports through
 * DownloadBitmapListener.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.InputStream;
import java.net.URL;

/**
 * Title: ViewUtils<br>
 * Description: 提供一些控件相关的处理<br>
 */
public class ViewUtils {

    /**
     * 屏幕密度
     * */
    private static float DEVICE_DENSITY = 0;
    private static String TAG = "ViewUtils";


    /**
     * @param context The Context object.
     * @param dpValue 屏幕密度单位
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // Inverse of dip2px with the same half-up rounding: 100 px at density 3.0 gives 33.33 +
        // 0.5, truncated to 33 dp.
        return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
    }



    /**
     * 获得View视图的BitMap格式
     *
     * @param v View视图
     * @return 屏幕快照
     */
    public static Bitmap loadBitmapFromView(View v) {
        if (null == v) {
            return null;
        }
        Bitmap screenshot;
        // The bitmap takes the view's current laid-out size; a view not yet measured has width or
        // height 0, and createBitmap rejects zero dimensions with an IllegalArgumentException.
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        // Shifting the canvas by the negative scroll offset places the currently visible region at
        // the bitmap origin rather than the content at scroll position zero.
        c.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(c);
        return screenshot;
    }

    /**
     * Cached status bar height in pixels; 0 means not yet found, so lookups repeat until the
     * resource yields a value.
     */
    private static int statusBarHeight = 0;

    /**
     * @param context The Context object.
     * @return 系统状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // The height is read from the platform dimen resource once; if the identifier is missing
        // (0) the method returns 0 and tries again on the next call.
        if (statusBarHeight == 0) {
            int resourceId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * Get Screen Availabe
     *
     * @param act The Activity object.
     */
    public static int getScreenAvailabe(Activity act) {
        // With FLAG_FULLSCREEN set the status bar is hidden, so the whole default-display height
        // is available; otherwise the status bar height is subtracted, e.g. 1920 - 72 = 1848.
        if ((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            // 全屏
            return getScreenHeight(act);
        } else {
            // 除去通知栏
            return getScreenHeight(act) - getStatusBarHeight(act);
        }
    }

    /**
     * 获取屏幕宽
     */
    public static int getScreenWidth(Context act) {
        // Display.getMetrics reports the usable area of the default display, which can exclude
        // system decoration such as a navigation bar, so this may be smaller than
        // getRealScreenSizeX.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManger = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManger.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Reads the decor view's laid-out width, which is 0 before the first layout pass and also 0
     * for a null activity.
     */
    public static int getScreenWindowWidth(Activity act) {
        if (act != null) {
            return act.getWindow().getDecorView().getWidth();
        }
        return 0;
    }

    /**
     * Same as getScreenWindowWidth for height: 0 when act is null or the decor view has not been
     * laid out.
     */
    public static int getScreenWindowHeightByActivity(Activity act) {
        if (act != null) {
            return act.getWindow().getDecorView().getHeight();
        }
        return 0;
    }

    /**
     * 获取真实的屏幕宽度
     */
    public static int getRealScreenSizeX(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // getRealMetrics and getRealSize need API 17; this test is strict, so API 17 itself takes
        // the fallback path.
        if (sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // getRealMetrics includes the areas taken by system decorations, unlike the getMetrics
            // call used by getScreenWidth.
            display.getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } else {
            return getScreenWidth(context);
        }
    }

    /**
     * 获取真实的屏幕高度
     */
    public static int getRealScreenSizeY(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Same API threshold as getRealScreenSizeX; here the real height comes from getRealSize
        // into a Point rather than from DisplayMetrics.
        if (sdkInt > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point outPoint = new Point();
            display.getRealSize(outPoint);
            return outPoint.y;
        } else {
            return getScreenHeight(context);
        }
    }

    /**
     * 获取屏幕高
     */
    public static int getScreenHeight(Context act) {
        // Usable height of the default display; getScreenAvailabe subtracts the status bar from
        // this value when the window is not full screen.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManger = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManger.getDefaultDisplay();
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 下面的方法为获取虚拟按键的高度
     */
    public static int getNavigationBarHeight(Activity act) {
        // Returns 0 unless isUserVirtualBar finds a navigation bar; any exception from the
        // resource or view lookups is reported through StatHelper and the 0 result stands.
        int result = 0;
        try {
            if (isUserVirtualBar(act)) {
                result = getNavigationHeight(act);
            }
        } catch (Exception e) {
            StatHelper.reportStatError(null, e);
        }
        return result;
    }

    /**
     * 获取虚拟按键栏高度
     */
    private static int getNavigationHeight(Activity act) {
        int result = 0;
        // Reads the platform navigation_bar_height dimen, which gives the configured bar size
        // whether or not the bar is on screen; 0 when the resource is absent.
        int resourceId = act.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = act.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 获取屏幕密度
     */
    public static float getDeviceDensity(Context context) {
        // 屏幕密度
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 通过查找navigationBarBackground视图及比较屏幕宽度来判断手机是否还有虚拟按键栏
     */
    private static boolean isUserVirtualBar(Activity act) {
        // Below API 17 the method answers false at once; on API 17 itself the test passes and
        // getRealMetrics, available from that level, is used.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        } else {
            WindowManager windowManager = act.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getRealMetrics(displayMetrics);
            // 获取物理显示宽度
            int displayReal = displayMetrics.widthPixels;
            displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int disp = displayMetrics.widthPixels;
            // 物理宽度与显示宽度之差
            int widthDiff = displayReal - disp;

            boolean hasSoftKey = false;

            // Scans only the decor view's direct children, matching each child's resource entry
            // name against navigationBarBackground and stopping at the first match.
            ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
            int childCount = decorView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                boolean containsId = false;
                View child = decorView.getChildAt(i);
                if (null != child && child.getId() != View.NO_ID) {
                    // getResourceEntryName throws Resources.NotFoundException for an id not in the
                    // resource table, such as one from View.generateViewId; getNavigationBarHeight
                    // catches it and reports 0.
                    String resourceEntryName = act.getResources().getResourceEntryName(child.getId());
                    containsId = "navigationBarBackground".equals(resourceEntryName);
                }
                if (containsId) {
                    hasSoftKey = true;
                    break;
                }
            }
            // Both conditions must hold: a navigationBarBackground child exists and the real width
            // exceeds the usable width (e.g. 2340 - 2208 = 132), so a bar at the bottom in
            // portrait, which leaves the widths equal, yields false.
            return hasSoftKey && widthDiff > 0;
        }
    }

    /**
     * 获取当前虚拟键的高度
     */
    public static int getCurrentNavigationBarHeight(Activity act) {
        // Like getNavigationBarHeight but keyed on the bar's current visibility instead of a width
        // comparison; exceptions are dropped without reporting and give 0.
        int result = 0;
        try {
            if (isNavigationBarShown(act)) {
                result = getNavigationHeight(act);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isNavigationBarShown(Activity act) {
        boolean result = false;
        // Before API 21 the navigationBarBackground lookup is skipped and the result stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The view is absent when the window has no navigation bar background, which returns
            // false; only VISIBLE passes the visibility test below.
            View navigationBarBackground = act.findViewById(android.R.id.navigationBarBackground);
            if (null == navigationBarBackground) {
                return false;
            }
            // 只有当虚拟按键显示的时候会返回VISIBLE
            result = View.GONE != navigationBarBackground.getVisibility() && View.INVISIBLE != navigationBarBackground.getVisibility();
            return result;
        }
        return result;
    }

    /**
     * 下载图片。下载成功后为ImageView设置
     * @param iv ImageView
     * @param picUrl 图片地址
     */
    public static void setBitmapToImageView(final ImageView iv, final String picUrl) {
        // Null or empty URLs return without starting a thread, so the ImageView keeps its current
        // image.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }
        // Opening the URL stream blocks, so the download runs through the thread manager instead
        // of the calling thread; downLoadBitmap then hands the result back to the view's thread.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                downLoadBitmap(iv, picUrl);
            }
        });
    }

    /**
     * 下载图片。下载成功后为ImageView设置
     * @param iv ImageView
     * @param url 图片地址
     */
    private static void downLoadBitmap(final ImageView iv, String url) {
        try {
            // A malformed URL, I/O error or decode error is caught below and printed, and the view
            // is left unchanged.
            URL picUrl = new URL(url);
            InputStream in = picUrl.openStream();
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The stream is closed only on the normal path; decodeStream returns null for data it
            // cannot decode, which the check below treats as no image.
            in.close();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }

            // View.post queues setImageBitmap on the UI thread, since the view may only be changed
            // there; the bitmap is captured as a final local for the Runnable.
            iv.post(new Runnable() {
                @Override
                public void run() {
                    iv.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载图片。下载成功以后以回调方式返回调用者
     * @param url 图片地址
     * @param listener 图片下载监听器
     */
    public static void downloadBitmap(String url, DownloadBitmapListener listener) {
        // Unlike setBitmapToImageView this runs on the caller's thread and blocks for the whole
        // download; a null or recycled bitmap and any exception lead to onBitmapDownloadFail, and
        // a null listener is allowed.
        try {
            URL picUrl = new URL(url);
            InputStream in = picUrl.openStream();
            final Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null || bitmap.isRecycled()) {
                if (listener != null) {
                    listener.onBitmapDownloadFail();
                }
                return;
            }

            if (listener != null) {
                listener.onBitmapDownloadSuccess(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onBitmapDownloadFail();
            }
        }
    }

    /**
     * 图片下载监听接口
     */
    public interface DownloadBitmapListener {
        /**
         * Callbacks run on whichever thread called downloadBitmap.
         */
        void onBitmapDownloadSuccess(Bitmap bitmap);

        void onBitmapDownloadFail();
    }

    /**
     * Same rounding as px2dip(Context, float) with the density passed in, e.g. 300 px at density
     * 2.0 gives 150.5, truncated to 150.
     */
    public static int px2dip(float pxValue, float density) {
        return (int) (pxValue / density + 0.5f);
    }
}
