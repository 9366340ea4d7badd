/*
 * Holds the icon event names and parameter keys, and the three ways icon events reach StatHelper:
 * as page data, as API events with device info, or as typed events with a target. Each path adds
 * "icon_version" to the parameter map, reading it through IconApiImpl, so a missing icon module or
 * a closed switch yields an empty version. Each path also stamps the report with
 * System.currentTimeMillis(). Page events are described by an IconEventParams object. The caller
 * fills it with setters before calling reportIconPageEvent, which reads its private fields
 * directly, as nesting allows.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class IconModuleStat {
    // 游戏助手图标点击
    public static final String EVENT_ICON_CLICK = "YSDK_Icon_CLICK_ICON";
    // 游戏助手停止显示
    public static final String EVENT_ICON_REMOVE = "YSDK_Icon_REMOVE_ICON";
    // 游戏助手图标展示
    public static final String EVENT_ICON_SHOW = "YSDK_Icon_SHOW_ICON";
    // 游戏助手拖动图标
    public static final String EVENT_ICON_MOVE = "YSDK_Icon_Move_Icon";
    // 游戏助手二级窗口展示
    public static final String EVENT_FLOAT_SHOW = "YSDK_Icon_FLOAT_SHOW";
    // 游戏助手二级窗口曝光
    public static final String EVENT_FLOAT_EXPOSURE = "YSDK_Icon_FLOAT_EXPOSURE";
    // 游戏助手动效标签出现
    public static final String EVENT_FLOAT_ITEM_FLIPE = "YSDK_Icon_REOPEN_ICON";
    // 游戏助手标签点击
    public static final String EVENT_FLOAT_ITEM_ONCLICK = "YSDK_Icon_ITEM_ONCLICK";
    // 游戏助手窗口时长
    public static final String EVENT_FLOAT_WINDOW_DURATION = "YSDK_Icon_FLOAT_WINDOW_DURATION";
    // 游戏助手标签时长
    public static final String EVENT_FLOAT_TAB_DURATION = "YSDK_Icon_FLOAT_TAB_DURATION";
    // 游戏助手窗口关闭
    public static final String EVENT_FLOAT_CLOSED = "YSDK_Icon_FLOAT_CLOSE";
    // 游戏助手头像按钮点击
    public static final String EVENT_FLOAT_HEAD_ICON_ONCLICK = "YSDK_Icon_HEAD_ONCLICK";
    // 游戏助手截屏按钮点击
    public static final String EVENT_CAPTURE_SCREEN_CLICK= "YSDK_Icon_CAPTURE_CLICK";
    // 游戏助手分享分交互弹窗打开
    public static final String EVENT_SHARE_OPEN = "YSDK_Icon_SHARE_PANEL_OPEN";
    // 游戏助手分享第三方API调用
    public static final String EVENT_SHARE_API = "YSDK_Icon_SHARE_API";
    // 游戏助手分享分APP点击
    public static final String EVENT_SHARE_CLICK = "YSDK_Icon_SHARE_CLICK";
    // 游戏助手分享回调统计
    public static final String EVENT_SHARE_CALLBACK = "YSDK_Icon_SHARE_PANEL_CALLBACK";
    // 游戏助手关闭窗口提示弹窗曝光
    public static final String EVENT_ICON_CLOSE_WINDOW_EXPOSURE = "YSDK_Icon_Close_Window_Exposure";
    // 游戏助手关闭窗口提示弹窗关闭操作
    public static final String EVENT_ICON_CLOSE_WINDOW_CLOSE = "YSDK_Icon_Close_Window_Close";

    // 游戏交互窗口PageId
    public static final String EVENT_FLOAT_WINDOW_PAGE_ID = "1";
    // 游戏图标类别：图标
    public static final String PARAM_ICON_TRAGET = "icon";
    // 游戏图标类别：窗口
    public static final String PARAM_FLOAT_WINDOW_TARGET = "floatWindow";
    // 游戏图标类别：窗口标签
    public static final String PARAM_FLOAT_WINDOW_TAB_TARGET = "floatTab";
    // 游戏图标类别：窗口Head
    public static final String PARAM_FLOAT_WINDOW_HEAD_TARGET = "floatHead";
    // 图标移动前的位置
    public static final String PARAM_ICON_MOVE_PRE_POSITION = "iconPrePosition";
    // 图标移动后的位置
    public static final String PARAM_ICON_MOVE_AFT_POSITION = "iconAftPosition";
    // 当前可点击的标签名字
    public static final String PARA_FLOAT_ITEM_NAME = "iconName";
    // 标签的来源
    public final static String PARA_FLOAT_TAB_SOURCE = "tab_source";
    // 缺省标签
    public final static String PARA_FLOAT_TAB_SOURCE_DEFAULT = "0";
    // CP下发标签
    public final static String PARA_FLOAT_TAB_SOURCE_FROM_CP = "1";
    // 标签的Url
    public static final String PARA_FLOAT_ITEM_URL = "loadH5";
    // 窗口关闭类型
    public static final String PARA_FLOAT_CLOSED = "closeType";
    // 窗口打开时长
    public static final String PARA_FLOAT_DURATION = "showDuration";
    // 首个标签的名字
    public static final String PARAM_FLOAT_FIRST_ICON = "firstIconName";
    // 参数定义：区分分享结果
    public final static String PARA_SHARE_RESULT = "shareResult";
    // 参数定义：区分分享APP来源
    public final static String PARA_SHARE_CHANNEL = "shareChannel";
    // 参数定义：区分分享错误码
    public final static String PARA_SHARE_ERR_CODE = "errCode";
    // 参数定义：区分分享错误信息
    public final static String PARA_SHARE_ERR_MSG = "errMsg";
    // 参数定义：区分分享信息提供方
    public final static String PARA_SHARE_EXTINFO = "extInfo";
    // 参数定义：区分分享动作来自截屏面板
    public final static String PARA_SHARE_FROM = "isScreenCap";
    // 参数定义：关闭类型 1、点击关闭按钮 2、点击空白区域 3、点击返回按钮 4、其它
    public final static String PARA_FLOAT_CLOSE_TYPE_CLICK = "1";
    public final static String PARA_FLOAT_CLOSE_TYPE_EMPTY_AREA = "2";
    public final static String PARA_FLOAT_CLOSE_TYPE_BACK = "3";
    public final static String PARA_FLOAT_CLOSE_TYPE_OTHERS= "4";
    // 参数定义：是否需要显示第一个小助手
    public final static String PARAM_NEED_SHOW_FIRST_ICON = "needShowFirstIcon";
    // 参数定义：关闭游戏助手窗口提示显示
    public final static String PARAM_ICON_CLOSE_WINDOW_CHECKBOX_SHOW = "showNoTipsBox";
    // 参数定义：关闭游戏助手窗口是否勾选提示
    public final static String PARAM_ICON_CLOSE_WINDOW_CHECKBOX_CHOOSE = "chooseNoTips";
    // 参数定义：点击关闭游戏助手按钮操作结果
    public final static String PARAM_ICON_CLOSE_WINDOW_RESULT = "closeResult";

    /**
     * Fields of params that were never set reach StatHelper as null, or as 0 for flag.
     */
    public static void reportIconPageEvent(IconEventParams params) {
        // A missing map is created and stored on the passed object, so that object keeps the new
        // map, including icon_version, after the call.
        if (null == params.eventParams) {
            params.eventParams = new HashMap<String, String>();
        }
        // 添加版本信息
        params.eventParams.put("icon_version", IconApiImpl.getInstance().getIconVersion());

        // StatHelper takes the start stamp in milliseconds.
        StatHelper.reportPageData(params.eventName, params.flag, params.retDetail, params.eventParams,
                System.currentTimeMillis(), true, params.pageType, params.pageId, params.pvId, params.eventType, params.eventTarget);
    }

    public static void reportIconBasicEvent(String eventName, int flag, String event_action, Map<String, String> params) {
        // Only adds the login record's platform and open id. For example,
        // reportIconBasicEvent(EVENT_ICON_CLICK, 0, action, null) sends a new map holding just
        // icon_version.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        reportIconEvent(eventName, flag, event_action, ret.platform, ret.open_id, params);
    }

    public static void reportIconEvent(String eventName, int flag, String event_action, int platform, String open_id, Map<String, String> params) {
        // A map passed in gains the icon_version key, which replaces any value the caller put
        // under it. A null map is replaced by a new one.
        if (null == params) {
            params = new HashMap<String, String>();
        }
        // 添加版本信息
        params.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        // Goes to reportApiEventWithDeviceInfo with platform and open id. The other
        // reportIconEvent overload uses reportEventData with an event type and target instead.
        StatHelper.reportApiEventWithDeviceInfo(eventName, flag, event_action, platform, open_id, params, System.currentTimeMillis(), true);
    }

    /**
     * 游戏助手内部埋点上报
     */
    public static void reportIconEvent(String eventName, int flag, String retDetail, Map<String, String> params, StatConstants.EventType eventType, String target) {
        // The same map handling applies here: a caller's map is changed in place, and a null map
        // becomes a fresh map holding only the version.
        if (null == params) {
            params = new HashMap<String, String>();
        }
        // 添加版本信息
        params.put("icon_version", IconApiImpl.getInstance().getIconVersion());
        // IconModule uses this overload, with target "icon", for its request, answer and removal
        // events.
        StatHelper.reportEventData(eventName, flag, retDetail, params, System.currentTimeMillis(), true, eventType, target);

    }
    /**
     * 游戏助手内部统计Page模型定义
     */
    public static class IconEventParams {
        /**
         * These fields have setters but no getters. reportIconPageEvent is their only reader here.
         */
        private String eventName;
        private int flag;
        private String retDetail;
        /**
         * May be left null, in which case reportIconPageEvent supplies a map and stores it back
         * here.
         */
        private Map<String, String> eventParams;
        private StatConstants.PageType pageType;
        private String pageId;
        private String pvId;
        private StatConstants.EventType eventType;
        private String eventTarget;

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setRetDetail(String retDetail) {
            this.retDetail = retDetail;
        }

        public void setEventParams(Map<String, String> eventParams) {
            this.eventParams = eventParams;
        }

        public void setPageType(StatConstants.PageType pageType) {
            this.pageType = pageType;
        }

        public void setPageId(String pageId) {
            this.pageId = pageId;
        }

        public void setPvId(String pvId) {
            this.pvId = pvId;
        }

        public void setEventType(StatConstants.EventType eventType) {
            this.eventType = eventType;
        }

        public void setEventTarget(String eventTarget) {
            this.eventTarget = eventTarget;
        }
    }
}
