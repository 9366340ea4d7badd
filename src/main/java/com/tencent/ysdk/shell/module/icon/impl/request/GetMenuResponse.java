/*
 * Turns the server's menu reply into the fields the icon menu reads. parseJson lets the base class
 * parse the common part first and continues only when ret is 0. It then reads data.static, where
 * the display flag gates everything else, and fills the public URL, tag and item fields plus the
 * private layout values exposed through getters. Fields absent from the reply keep their initial
 * values, and any exception during parsing is caught and printed, leaving whatever was parsed so
 * far in place.
 */
package com.tencent.ysdk.shell.module.icon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器返回解析
 */
public class GetMenuResponse extends HttpResponse {

    //外层  总json param 参数名称

    private static final String PARAM_DATA = "data";

    //第一层json param 参数名称

    private static final String PARAM_DATA_STATIC = "static";
    private static final String PARAM_DATA_DYNAMIC = "dynamic";

    //第二层json param 参数名称  icon数据  static

    private static final String PARAM_ICON_CAN_BE_SHOWED = "icon_can_be_showed";
    private static final String PARAM_MENU_CAN_BE_PRELOAD = "menu_is_preload";
    private static final String PARAM_MENU_BUFF_PIC_URL = "menu_buff_level_pic_url";
    private static final String PARAM_MENU_BACKGROUND_COLOR = "menu_background_color";
    private static final String PARAM_MENU_BACKGROUND_PIC_URL = "menu_background_pic_url";
    private static final String PARAM_ICON_PIC_SOURCE = "icon_pic_source";
    private static final String PARAM_MENU_TAG = "menu_tag";
    private static final String PARAM_MENU_MSG_URL = "menu_msg_url";
    private static final String PARAM_ICON_URL = "yyb_pic_url";
    private static final String PARAM_MENU_LIST = "menu_list";
    private static final String PARAM_ICON_SIZE_HEIGHT = "icon_size_height";
    private static final String PARAM_ICON_SIZE_WIDTH = "icon_size_width";

    private static final String PARAM_MENU_IS_DARK_MODE = "menu_is_dark_mode";

    //第二层json param 参数名称  icon数据  dynamic

    private static final String PARAM_MSG_NUM = "msg_num";
    private static final String PARAM_ICON_ISNEW = "icon_tip";
    private static final String PARAM_ITEM_ISNEW = "tips";
    private static final String PARAM_PUSH_INFO = "push_info";

    //当且仅当上述参数  icon_can_be_showed  为true时候 才有

    public String mMenuMsgUrl = "";
    public String mIconUrl = "";
    public String mMenuTag = "";
    public List<MenuItem> mItems = new ArrayList<>();

    private int mMenuIsPreload = 0;
    private String mMenuBufuPicUrl = "";
    private String mMenuBackgroundColor = "";
    private String mMenuBackgroundPicUrl = "";


    private int mIconSizeHeight = 0;
    private int mIconSizeWidth = 0;
    private int mIconPicSource = 0;


    /**
     * Starts at 1, and the parse also falls back to 1 when the key is missing, so both paths
     * agree.
     */
    private int mMenuIsDarkMode = 1;

    //当下  第二层json param 参数名称  icon数据

    public int msg_num = 0;
    public boolean iconIsNew = false;


    /**
     * Stays false unless data.static carries a positive icon_can_be_showed.
     */
    public boolean iconCanBeShowed = false;

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        super.parseBaseJson(jsonObject);
        // ret is inherited from HttpResponse and checked after parseBaseJson; a non-zero value
        // logs the whole reply and leaves every field at its default.
        if (ret == 0) {
            parseGetMenuResponseJson(jsonObject);
        } else {
            Logger.w("YSDK ICON", jsonObject.toString());
        }
    }

    private void parseGetMenuResponseJson(SafeJSONObject jsonObject) {
        try {
            if (!jsonObject.has(PARAM_DATA)) {
                Logger.w("YSDK ICON", jsonObject.toString());
                return;
            }
            // Later lookups read from the data object, not the top-level reply; a reply without
            // static parses nothing more.
            jsonObject = new SafeJSONObject(jsonObject.getJSONObject(PARAM_DATA));
            if (jsonObject.has(PARAM_DATA_STATIC)) {
                parseResponseStaticInfo(jsonObject.optJSONObject(PARAM_DATA_STATIC));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponseStaticInfo(JSONObject jsonObject) {
        try {
            SafeJSONObject data = new SafeJSONObject(jsonObject);
            if (data.has(PARAM_ICON_CAN_BE_SHOWED)) {
                // Any positive integer counts as showable: 1 gives true, while 0 or -1 give false;
                // a missing key keeps false and returns below.
                iconCanBeShowed = data.getInt(PARAM_ICON_CAN_BE_SHOWED) > 0;
            }
            if (!iconCanBeShowed) {
                Logger.d("iconCanBeShowed is false");
                return;
            }
            // Without menu_list nothing else is read, so the tag, URLs and layout values stay at
            // their defaults even when the icon is showable.
            if (!data.has(PARAM_MENU_LIST)) {
                return;
            }
            if (data.has(PARAM_MENU_TAG)) {
                mMenuTag = data.getString(PARAM_MENU_TAG);
            }
            if (data.has(PARAM_MENU_MSG_URL)) {
                mMenuMsgUrl = data.getString(PARAM_MENU_MSG_URL);
            }
            if (data.has(PARAM_ICON_URL)) {
                mIconUrl = data.getString(PARAM_ICON_URL);
            }

            mMenuIsPreload = data.optInt(PARAM_MENU_CAN_BE_PRELOAD);
            mMenuBufuPicUrl = data.optString(PARAM_MENU_BUFF_PIC_URL);
            mMenuBackgroundColor = data.optString(PARAM_MENU_BACKGROUND_COLOR);
            mMenuBackgroundPicUrl = data.optString(PARAM_MENU_BACKGROUND_PIC_URL);

            mIconSizeHeight = data.optInt(PARAM_ICON_SIZE_HEIGHT);
            mIconSizeWidth = data.optInt(PARAM_ICON_SIZE_WIDTH);
            mIconPicSource = data.optInt(PARAM_ICON_PIC_SOURCE);

            // Explicit fallback of 1 when the key is absent.
            mMenuIsDarkMode = data.optInt(PARAM_MENU_IS_DARK_MODE, 1);

            JSONArray params = data.optJSONArray(PARAM_MENU_LIST);
            // Items keep the server's order; an exception on one item stops the loop but keeps the
            // items already added.
            for (int i = 0; i < params.length(); i++) {
                JSONObject item = params.getJSONObject(i);
                if (item == null)
                    continue;
                MenuItem menuItem = new MenuItem(item);
                // An item is dropped when its id, title, jump URL or picture URL is empty, or when
                // it is marked not to show.
                if (TextUtils.isEmpty(menuItem.getUniqId()) || TextUtils.isEmpty(menuItem.getTitle()) || TextUtils.isEmpty(menuItem.getJumpUrl()) || TextUtils.isEmpty(menuItem.getPicUrl()) || !menuItem.isShow()) {
                    Logger.d("item info is null or not set to not show:" + menuItem.toString());
                    continue;
                }
                mItems.add(menuItem);
            }
        } catch (Exception e) {
            Logger.e("parseResponseStaticInfo exception");
            e.printStackTrace();
        }
    }

    public int getMenuIsPreload() {
        return mMenuIsPreload;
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

    public int getMenuDarkMode() {
        return mMenuIsDarkMode;
    }
}
