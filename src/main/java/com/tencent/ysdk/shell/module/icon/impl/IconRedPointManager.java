package com.tencent.ysdk.shell.module.icon.impl;

import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;

/**
 * 菜单项小红点: 记录每个红点 id 最后一次被看到的 ts, 服务端给出更新的 ts 时显示红点
 */
public class IconRedPointManager {

    /**
     * Log tag for this class; the bad-ts warning uses it.
     */
    public static final String TAG = "YSDK ICON RED POINT";
    private static final String KEY_PREFIX = "icon_red_point_ts_";

    /**
     * 红点 id 和 ts 都有, 且 ts 比本地记录的新时返回 true
     */
    public static boolean needShowRedPoint(String id, String ts) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(ts)) {
            return false;
        }
        try {
            // An id never recorded reads as 0, so any ts above 0 shows the dot. A ts of "0" or
            // below never does, and neither does a non-numeric one.
            return Long.parseLong(ts) > (Long) AppSharePreferenceMgr.get(KEY_PREFIX + id, 0L);
        } catch (NumberFormatException e) {
            Logger.w(TAG, "bad red point ts " + ts);
            return false;
        }
    }

    /**
     * 菜单项被打开: 记下它的 ts, 并通过 IconModule.notifyStateChange 通知红点变化
     */
    static void onItemOpened(String id, String ts) {
        // Only a strictly newer ts is stored. An equal or older ts changes nothing and sends no
        // notification.
        if (!needShowRedPoint(id, ts)) {
            return;
        }
        // This parse cannot throw: needShowRedPoint has already parsed the same ts.
        AppSharePreferenceMgr.put(KEY_PREFIX + id, Long.parseLong(ts));
        Module module = ModuleManager.getInstance().getModuleByName("icon");
        // When no IconModule is registered as "icon", the ts is still saved but nobody is
        // notified.
        if (module instanceof IconModule) {
            ((IconModule) module).notifyStateChange(id, FloatMenu.getMenuInstance().getIconIsNew());
        }
    }
}
