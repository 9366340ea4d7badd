package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItemView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewCommonTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.CutoutIconViewInterceptor;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipListener;
import com.tencent.ysdk.shell.module.icon.impl.request.FlipSensorManager;
import com.tencent.ysdk.shell.module.icon.util.IconViewUtils;
import com.tencent.ysdk.shell.module.stat.StatConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏助手的界面: 浮标窗口(图片、红点、气泡)、拖动时的删除背景、点击后的菜单窗口.
 * 除 updateIconViewRedPoint 和 showIconBubble 外都在主线程调用.
 */
public class IconManager {

    private static final String TAG = IconModule.TAG;
    private static final long BUBBLE_SHOW_TIME = 5000;
    private static volatile IconManager sInstance = null;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WindowManager mWindowManager;
    private String mIconUrl = "";
    private View mIconView;
    private WindowManager.LayoutParams mIconParams;
    private IconViewTouchStrategy mTouchStrategy;
    private FloatMenuBG mMenuBG;
    // 拖到删除区后被移除, 等待两次翻转找回
    private boolean mIsRemoved = false;
    private View mMenuWindow;
    private FloatWindowWebView mWebView;
    private List<MenuItem> mTabItems;
    private List<MenuItemView> mTabViews;

    private final Runnable mHideBubble = new Runnable() {
        @Override
        public void run() {
            if (mIconView != null) {
                mIconView.findViewById(Res.id("com_tencent_ysdk_icon_bubble")).setVisibility(View.GONE);
            }
        }
    };

    private final FlipListener mFlipListener = new FlipListener() {
        @Override
        public void onFlip() {
            Logger.d(TAG, "flip, show icon again");
            FlipSensorManager.getInstance().removeFlipListener();
            mIsRemoved = false;
            showIconWindow(mIconUrl);
            IconModuleStat.reportIconEvent(IconModuleStat.EVENT_FLOAT_ITEM_FLIPE, 0, "onFlip", null,
                    StatConstants.EventType.Default, IconModuleStat.PARAM_ICON_TRAGET);
        }
    };

    private IconManager() {
    }

    public static IconManager getInstance() {
        if (sInstance == null) {
            synchronized (IconManager.class) {
                if (sInstance == null) {
                    sInstance = new IconManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 显示浮标; 服务端不允许显示或菜单为空时不显示
     */
    public void showIconWindow(String url) {
        if (mIconView != null || !FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "icon not shown, exists: " + (mIconView != null));
            return;
        }
        Activity activity = YSDKSystem.getInstance().getActivity();
        mWindowManager = activity.getWindowManager();
        mIconUrl = url;
        mIconView = LayoutInflater.from(activity).inflate(Res.layout("com_tencent_ysdk_icon_view"), null);
        loadIconPicture(url);

        mIconParams = newLayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mIconParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        final IconViewTouchStrategy strategy = new IconViewCommonTouchStrategy(activity, new IconTouchCallback());
        strategy.setLayoutParams(mIconParams);
        mTouchStrategy = strategy;
        Point location = new Point(0, ViewUtils.getScreenHeight(activity) / 3);
        Rect safeRect = getCutoutSafeRect(activity);
        // 只有窗口画进刘海区域时才需要修正位置
        strategy.setAppNotchSupport(safeRect != null);
        if (safeRect != null) {
            strategy.addInterceptor(new CutoutIconViewInterceptor(safeRect));
            strategy.forceCorrectLocation(mIconView, location);
        }
        mIconParams.x = location.x;
        mIconParams.y = location.y;
        mIconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                strategy.handleTouchEvent(v, event);
                return true;
            }
        });
        mWindowManager.addView(mIconView, mIconParams);
        refreshRedPoints();
        IconModuleStat.reportIconEvent(IconModuleStat.EVENT_ICON_SHOW, 0, "showIconWindow", null,
                StatConstants.EventType.Default, IconModuleStat.PARAM_ICON_TRAGET);
    }

    private void loadIconPicture(final String url) {
        final View iconView = mIconView;
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                ViewUtils.downloadBitmap(url, new ViewUtils.DownloadBitmapListener() {
                    @Override
                    public void onBitmapDownloadSuccess(final Bitmap bitmap) {
                        iconView.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) iconView.findViewById(Res.id("com_tencent_ysdk_icon_image"))).setImageBitmap(bitmap);
                                iconView.findViewById(Res.id("com_tencent_ysdk_icon_label")).setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onBitmapDownloadFail() {
                        Logger.w(TAG, "icon picture not loaded: " + url);
                    }
                });
            }
        });
    }

    private static Rect getCutoutSafeRect(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            return null;
        }
        return new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                ViewUtils.getScreenWidth(activity) - cutout.getSafeInsetRight(),
                ViewUtils.getScreenHeight(activity) - cutout.getSafeInsetBottom());
    }

    private static WindowManager.LayoutParams newLayoutParams(int type, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(type);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.TOP | Gravity.START;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        return params;
    }

    private void moveIcon(int x, int y) {
        mIconParams.x = x;
        mIconParams.y = y;
        mWindowManager.updateViewLayout(mIconView, mIconParams);
    }

    /**
     * 浮标中心是否在删除区域内; x, y 为浮标窗口位置
     */
    private boolean isOnRemoveArea(int x, int y) {
        return mMenuBG.isInRange(x + mIconView.getWidth() / 2, y + mIconView.getHeight() / 2);
    }

    private void hideMenuBG() {
        if (mMenuBG != null && mMenuBG.isAdded) {
            mWindowManager.removeView(mMenuBG);
            mMenuBG.isAdded = false;
        }
    }

    private void removeIconView() {
        if (mIconView != null) {
            mMainHandler.removeCallbacks(mHideBubble);
            mWindowManager.removeView(mIconView);
            mIconView = null;
        }
    }

    private class IconTouchCallback implements IconViewTouchStrategy.IconViewTouchCallback {

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onTouchMove(int x, int y) {
            // 拖动时在浮标下面显示删除区域
            if (mMenuBG == null) {
                mMenuBG = new FloatMenuBG(mIconView.getContext());
            }
            if (!mMenuBG.isAdded) {
                WindowManager.LayoutParams params = newLayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                mWindowManager.addView(mMenuBG, params);
                mMenuBG.isAdded = true;
            }
            moveIcon(x, y);
            mMenuBG.changeFocus(isOnRemoveArea(x, y));
        }

        @Override
        public void onTouchUp(int x, int y, int edge) {
            boolean dropOnRemove = mMenuBG != null && mMenuBG.isAdded && isOnRemoveArea(x, y);
            hideMenuBG();
            if (dropOnRemove) {
                removeIconView();
                mIsRemoved = true;
                FlipSensorManager.getInstance().regFlipListener(mFlipListener);
                IconModuleStat.reportIconEvent(IconModuleStat.EVENT_ICON_REMOVE, 0, "dropOnRemoveArea", null,
                        StatConstants.EventType.Default, IconModuleStat.PARAM_ICON_TRAGET);
                return;
            }
            // 贴边: 1 贴左右较近的一边, 3 贴上下较近的一边
            Rect rect = IconViewUtils.getScreenRect(mIconView, mTouchStrategy.getScreenRect());
            if (edge == 1) {
                x = x + mIconView.getWidth() / 2 < rect.centerX() ? rect.left : rect.right - mIconView.getWidth();
            } else if (edge == 3) {
                y = y + mIconView.getHeight() / 2 < rect.centerY() ? rect.top : rect.bottom - mIconView.getHeight();
            }
            moveIcon(x, y);
            IconModuleStat.reportIconEvent(IconModuleStat.EVENT_ICON_MOVE, 0, "onTouchUp", null,
                    StatConstants.EventType.Default, IconModuleStat.PARAM_ICON_TRAGET);
        }

        @Override
        public void onClick(View view) {
            IconModuleStat.reportIconEvent(IconModuleStat.EVENT_ICON_CLICK, 0, "onClick", null,
                    StatConstants.EventType.Click, IconModuleStat.PARAM_ICON_TRAGET);
            showMenuWindow(null, null);
        }

        @Override
        public void onCancel() {
            hideMenuBG();
        }
    }

    /**
     * 打开菜单窗口: 每个菜单项一个标签, 选中标签的跳转链接显示在网页里.
     *
     * @param uniqId 要选中的菜单项, null 为第一项; 没有这一项时不打开
     * @param data   附加到跳转链接上的参数, 可为 null
     */
    public void showMenuWindow(String uniqId, Map<String, String> data) {
        List<MenuItem> items = FloatMenu.getMenuInstance().getMenuItems();
        if (mMenuWindow != null || items == null || items.isEmpty()) {
            return;
        }
        int selected = 0;
        if (uniqId != null) {
            selected = -1;
            for (int i = 0; i < items.size(); i++) {
                if (uniqId.equals(items.get(i).getUniqId())) {
                    selected = i;
                    break;
                }
            }
            if (selected < 0) {
                Logger.w(TAG, "no menu item " + uniqId);
                return;
            }
        }
        Activity activity = YSDKSystem.getInstance().getActivity();
        mWindowManager = activity.getWindowManager();
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        LinearLayout window = (LinearLayout) LayoutInflater.from(activity).inflate(Res.layout("com_tencent_ysdk_float_window"), null);
        window.setOrientation(isLandscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        window.setBackgroundColor(FloatMenu.getMenuInstance().isMenuDarkMode() ? 0xF2202124 : 0xF2FFFFFF);
        LinearLayout tabs = window.findViewById(Res.id("com_tencent_ysdk_float_window_tabs"));
        tabs.setOrientation(isLandscape ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

        mTabItems = items;
        mTabViews = new ArrayList<MenuItemView>();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            MenuItemView tab = new MenuItemView(activity, isLandscape);
            ((TextView) tab.findViewById(Res.id("com_tencent_ysdk_icon_item_word"))).setText(items.get(i).getTitle());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index, null);
                }
            });
            tabs.addView(tab);
            mTabViews.add(tab);
        }
        mWebView = new FloatWindowWebView(activity);
        ((ViewGroup) window.findViewById(Res.id("com_tencent_ysdk_float_window_web"))).addView(mWebView);
        // 网页的关闭按钮关闭整个菜单窗口
        mWebView.findViewById(Res.id("com_tencent_ysdk_web_browser_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenuWindow(IconModuleStat.PARA_FLOAT_CLOSE_TYPE_CLICK);
            }
        });
        mMenuWindow = window;
        mWindowManager.addView(window, newLayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        if (mIconView != null) {
            mIconView.setVisibility(View.GONE);
        }
        IconModuleStat.reportIconEvent(IconModuleStat.EVENT_FLOAT_SHOW, 0, "showMenuWindow", null,
                StatConstants.EventType.Default, IconModuleStat.PARAM_FLOAT_WINDOW_TARGET);
        selectTab(selected, data);
    }

    private void selectTab(int index, Map<String, String> data) {
        boolean isDarkMode = FloatMenu.getMenuInstance().isMenuDarkMode();
        for (int i = 0; i < mTabItems.size(); i++) {
            mTabItems.get(i).setSelected(mTabViews.get(i), i == index, isDarkMode);
        }
        MenuItem item = mTabItems.get(index);
        Uri.Builder url = Uri.parse(item.getJumpUrl()).buildUpon();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                url.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        mWebView.loadUrl(url.toString());
        IconRedPointManager.onItemOpened(item.getIconID(), item.getTs());
        refreshRedPoints();
        Map<String, String> params = new HashMap<String, String>();
        params.put(IconModuleStat.PARA_FLOAT_ITEM_NAME, item.getTitle());
        params.put(IconModuleStat.PARA_FLOAT_ITEM_URL, item.getJumpUrl());
        IconModuleStat.reportIconEvent(IconModuleStat.EVENT_FLOAT_ITEM_ONCLICK, 0, "selectTab", params,
                StatConstants.EventType.Click, IconModuleStat.PARAM_FLOAT_WINDOW_TAB_TARGET);
    }

    private void closeMenuWindow(String closeType) {
        if (mMenuWindow == null) {
            return;
        }
        mWebView.removeView();
        mWindowManager.removeView(mMenuWindow);
        mMenuWindow = null;
        mWebView = null;
        mTabItems = null;
        mTabViews = null;
        if (mIconView != null) {
            mIconView.setVisibility(View.VISIBLE);
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(IconModuleStat.PARA_FLOAT_CLOSED, closeType);
        IconModuleStat.reportIconEvent(IconModuleStat.EVENT_FLOAT_CLOSED, 0, "closeMenuWindow", params,
                StatConstants.EventType.Click, IconModuleStat.PARAM_FLOAT_WINDOW_TARGET);
    }

    /**
     * 在浮标上显示消息的文字气泡, 几秒后隐藏; 没有浮标时不显示
     */
    public void showIconBubble(final MsgItem item) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIconView == null || item == null) {
                    return;
                }
                TextView bubble = mIconView.findViewById(Res.id("com_tencent_ysdk_icon_bubble"));
                bubble.setText(item.getText());
                bubble.setVisibility(View.VISIBLE);
                mMainHandler.removeCallbacks(mHideBubble);
                mMainHandler.postDelayed(mHideBubble, BUBBLE_SHOW_TIME);
            }
        });
    }

    /**
     * 红点有变化时由 IconModule.notifyStateChange 调用, 可在任意线程
     */
    public void updateIconViewRedPoint() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshRedPoints();
            }
        });
    }

    private void refreshRedPoints() {
        if (mIconView != null) {
            mIconView.findViewById(Res.id("com_tencent_ysdk_icon_red_point"))
                    .setVisibility(FloatMenu.getMenuInstance().getIconIsNew() ? View.VISIBLE : View.GONE);
        }
        if (mTabViews != null) {
            for (int i = 0; i < mTabViews.size(); i++) {
                mTabViews.get(i).findViewById(Res.id("com_tencent_ysdk_icon_item_red_point"))
                        .setVisibility(mTabItems.get(i).isNew() ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void onResume() {
        if (mIconView != null && mMenuWindow == null) {
            mIconView.setVisibility(View.VISIBLE);
        }
        if (mIsRemoved) {
            FlipSensorManager.getInstance().regFlipListener(mFlipListener);
        }
    }

    public void onPause() {
        if (mIconView != null) {
            mIconView.setVisibility(View.GONE);
        }
        if (mIsRemoved) {
            FlipSensorManager.getInstance().onPause();
        }
    }

    /**
     * 关闭浮标、删除背景和菜单窗口, 不再等待翻转找回
     */
    public void closeAllView() {
        closeMenuWindow(IconModuleStat.PARA_FLOAT_CLOSE_TYPE_OTHERS);
        hideMenuBG();
        removeIconView();
        if (mIsRemoved) {
            FlipSensorManager.getInstance().removeFlipListener();
            mIsRemoved = false;
        }
    }
}
