/*
 * Keeps one shared copy of the floating menu data fetched from the server, so the icon and the
 * menu read the same values after a pull. getMenuInstance creates the object on first use and
 * returns it afterwards, and values stay until they are overwritten. parseFloatMenuData copies the
 * display settings from a GetMenuResponse. Message count, jump link, tag, version and item list
 * arrive through their own setters. getIconIsNew works out the icon red point at call time by
 * asking IconRedPointManager about each item.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;

import java.util.List;

/**
 * Describe: 单例，缓存MenuData请求的结果 ，用于临时在客户端缓存
 */
public class FloatMenu {
    private int mMsgNum;//总消息数量
    private String mMenuUrl;//统一的跳转链接
    private String mMenuTag;//当前拉取使用的标记
    private String mMenuVersion;
    private List<MenuItem> mMenuItems;
    private boolean mIconIsNew = false;
    // 是否展示浮标
    private boolean mIconCanBeShowed = false;
    // 沙盒是否展示浮标
    private boolean mSandboxIconCanBeShowed = true;
    // 是否展示夜间模式
    private boolean mMenuIsDarkMode = true;
    /**
     * Together with dark mode defaulting to true, these stay at their defaults until
     * parseFloatMenuData runs: preload off, empty style strings and zero sizes.
     */
    private boolean mMenuCanBePreload = false;
    private String mMenuBufuPicUrl = "";
    private String mMenuBackgroundColor = "";
    private String mMenuBackgroundPicUrl = "";
    private int mIconSizeHeight = 0;
    private int mIconSizeWidth = 0;
    private int mIconPicSource = 0;


    private static FloatMenu instance;

    private FloatMenu() {
    }

    /**
     * Lazily creates the single instance on the first call. Every later call returns the same
     * object, so values set by one caller are seen by all others.
     */
    public static FloatMenu getMenuInstance() {
        if (instance == null) {
            instance = new FloatMenu();
        }
        return instance;
    }

    public void setMsgNum(int mMsgNum) {
        this.mMsgNum = mMsgNum;
    }

    public int getMsgNum() {
        return mMsgNum;
    }

    public void setMenuUrl(String mMenuUrl) {
        this.mMenuUrl = mMenuUrl;
    }

    public String getMenuUrl() {
        return mMenuUrl;
    }

    public void setMenuTag(String mMenuTag) {
        this.mMenuTag = mMenuTag;
    }

    public String getMenuTag() {
        return mMenuTag;
    }

    public void setMenuVersion(String mMenuVersion) {
        this.mMenuVersion = mMenuVersion;
    }

    public String getMenuVersion() {
        return mMenuVersion;
    }

    public void setMenuItems(List<MenuItem> mMenuItems) {
        this.mMenuItems = mMenuItems;
    }

    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    /**
     * Walks the cached items and returns true at the first one whose icon id and timestamp
     * IconRedPointManager still marks for a red point. A null list, an empty list or no such item
     * gives false. The answer is recomputed on each call, so it follows the local red-point
     * records as they change.
     */
    public boolean getIconIsNew() {
        List<MenuItem> menuList = getMenuItems();
        if (menuList != null) {
            for (MenuItem item : mMenuItems) {
                //检测各个item是否需要展示小红点
                if (IconRedPointManager.needShowRedPoint(item.getIconID(), item.getTs())) {
                    return true; //如果有任何一个需要展示红点，就立即在浮标上也展示
                }
            }
        }
        return false;
    }

    public void setIconIsNew(boolean mIconIsNew) {
        this.mIconIsNew = mIconIsNew;
    }

    /**
     * Server flags count as true only when they equal 1, so a dark-mode value of 0 or 2 both give
     * light mode. Strings and sizes are taken as returned, so a null from the response would
     * replace the empty-string defaults. Fields not named here are left as they were.
     */
    public void parseFloatMenuData(GetMenuResponse response) {
        mMenuIsDarkMode = response.getMenuDarkMode() == 1;
        mMenuCanBePreload = response.getMenuIsPreload() == 1;
        mMenuBufuPicUrl = response.getMenuBufuPicUrl();
        mMenuBackgroundColor = response.getMenuBackgroundColor();
        mMenuBackgroundPicUrl = response.getMenuBackgroundPicUrl();
        mIconSizeHeight = response.getIconSizeHeight();
        mIconSizeWidth = response.getIconSizeWidth();
        mIconPicSource = response.getIconPicSource();
    }

    public boolean isIconCanBeShowed() {
        return this.mIconCanBeShowed;
    }

    public void setIconCanBeShowed(boolean iconCanBeShowed) {
        this.mIconCanBeShowed = iconCanBeShowed;
    }

    public boolean isSandboxIconCanBeShowed() {
        return mSandboxIconCanBeShowed;
    }

    public void setSandboxIconCanBeShowed(boolean sandboxIconCanBeShowed) {
        this.mSandboxIconCanBeShowed = sandboxIconCanBeShowed;
    }

    public boolean isMenuDarkMode() {
        return mMenuIsDarkMode;
    }

    public String getMenuBufuPicUrl() {
        return mMenuBufuPicUrl;
    }

    public String getMenuBackgroundColor() {
        return mMenuBackgroundColor;
    }

    public String getMenuBackgroundPicUrl() {
        return mMenuBackgroundPicUrl;
    }

    public int getIconSizeHeight() {
        return mIconSizeHeight;
    }

    public int getIconSizeWidth() {
        return mIconSizeWidth;
    }

    public int getIconPicSource() {
        return mIconPicSource;
    }

    public boolean isMenuCanBePreload() {
        return mMenuCanBePreload;
    }
}
