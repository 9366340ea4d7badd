/*
 * Holds one floating-menu entry parsed from a JSON object: jump link, title, unique id, red-point
 * data, and default, light and dark icon URLs for the normal and pressed states. setSelected
 * styles a MenuItemView's icon, background and label for the selected state and theme. Icons come
 * from a per-item bitmap cache, or are downloaded on a worker thread, stored and posted to the
 * view. isNew and FloatMenu.getIconIsNew pass the parsed red-point id and timestamp to
 * IconRedPointManager. SimpleMenuItem turns a list into a short JSON summary of each item's source
 * type and title.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItem {
    private static final String PARA_JUMP_URL = "jmp_url";
    private static final String PARA_PIC_URL = "pic_url";
    private static final String PARA_PIC_URL_SELECTED = "click_pic_url";
    private static final String PARA_TITLE = "title";
    private static final String TAG = "MenuItem";
    protected static final String PARA_ID = "uniq_id";

    private static final String PARAM_RED_TAG = "red_point";
    private static final String PARAM_RED_TS = "last_ts";
    private static final String PARAM_RED_FLAG = "show_me";
    private static final String PARAM_RED_HAS_RED = "has_red";
    private static final String PARAM_RED_ID = "id";
    private static final String PARAM_PIC_URL_LIGHT = "light_pic_url";  //白天的模式
    private static final String PARAM_PIC_URL_LIGHT_SELECTED = "light_click_pic_url"; //白天的模式点击后的
    private static final String PARAM_PIC_URL_DARK = "dark_pic_url"; //晚上的模式
    private static final String PARAM_PIC_URL_DARK_SELECTED = "dark_click_pic_url";
    private static final String PARAM_PIC_URL_SOURCE = "pic_url_source";
    private String ts;

    private String mJumpUrl = "";//跳转链接
    private String mPicUrl = "";//普通的图片链接
    private String mTitle = "";//标题
    private String mUniqId = "";//唯一ID
    private String mClickPicUrl = "";//点击之后的图片链接
    private String mPicUrlLight = "";
    private String mClickPicUrlLight = "";
    private String mPicUrlDark = "";
    private String mClickPicUrlDark = "";
    private boolean isNew = false;
    private boolean isShow = false;
    private String iconID;
    private Bitmap mPicBitmap = null;
    private Bitmap mClickBitmap = null;
    private Bitmap mPicLightBitmap = null;
    private Bitmap mClickLightBitmap = null;
    private Bitmap mPicDarkBitmap = null;
    private Bitmap mClickDarkBitmap = null;
    private int mPicUrlSource = 0;

    /**
     * An entry without uniq_id keeps all defaults: empty strings, null iconID and ts, and both
     * flags false. A parse exception is logged, and any fields assigned before it stay set.
     */
    public MenuItem(JSONObject jsonObject) {
        if (!jsonObject.has(PARA_ID)) {
            Logger.d("mUniqId is not exist");
            return;
        }
        try {
            parseMenuItem(jsonObject);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public boolean isShow() {
        return this.isShow;
    }

    public String getTs() {
        return ts;
    }

    public String getIconID() {
        return iconID;
    }

    /**
     * optString gives "" and optInt gives 0 for missing keys, so absent URLs end up as the empty
     * values that setBitmapToImgView treats as missing.
     */
    private void parseMenuItem(JSONObject json) {
        mJumpUrl = json.optString(PARA_JUMP_URL);
        mPicUrl = json.optString(PARA_PIC_URL);
        mTitle = json.optString(PARA_TITLE);
        mUniqId = json.optString(PARA_ID);
        mPicUrlDark = json.optString(PARAM_PIC_URL_DARK);
        mClickPicUrlDark = json.optString(PARAM_PIC_URL_DARK_SELECTED);
        mPicUrlLight = json.optString(PARAM_PIC_URL_LIGHT);
        mClickPicUrlLight = json.optString(PARAM_PIC_URL_LIGHT_SELECTED);
        mPicUrlSource = json.optInt(PARAM_PIC_URL_SOURCE);//如果没有，默认为0


        if (json.has(PARA_PIC_URL_SELECTED)) {
            mClickPicUrl = json.optString(PARA_PIC_URL_SELECTED);
        }
        if (!json.has(PARAM_RED_TAG)) {
            return;//return at this moment for no red point tag
        }
        // optJSONObject returns null when red_point is not an object, such as a string or a
        // number, so such entries get no red-point data.
        JSONObject redPointJson = json.optJSONObject(PARAM_RED_TAG);
        if (redPointJson == null) {
            return; //return at this moment for no json
        }
        parseRed(redPointJson);
    }

    /**
     * Any positive show_me or has_red counts as on, and 0 or a negative value as off. Example:
     * {"has_red":1,"id":"a1","last_ts":"100"} sets isNew, iconID "a1" and ts "100". With has_red
     * 0, iconID and ts both stay null.
     */
    private void parseRed(JSONObject redPointJson) {
        if (redPointJson.has(PARAM_RED_FLAG)) {
            isShow = redPointJson.optInt(PARAM_RED_FLAG) > 0;
        }
        if (redPointJson.has(PARAM_RED_HAS_RED)) {
            isNew = redPointJson.optInt(PARAM_RED_HAS_RED) > 0;
        }
        if (!isNew) {
            return; //非新的item 不处理
        }
        if (redPointJson.has(PARAM_RED_ID)) {
            String tmpId = redPointJson.optString(PARAM_RED_ID);
            // An empty id leaves iconID null, and an empty timestamp below likewise leaves ts
            // null.
            if (!TextUtils.isEmpty(tmpId)) {
                iconID = tmpId;
            }
        }
        if (redPointJson.has(PARAM_RED_TS)) {
            String tmpts = redPointJson.optString(PARAM_RED_TS);
            if (!TextUtils.isEmpty(tmpts)) {
                ts = tmpts;
            }
        }
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUniqId() {
        return mUniqId;
    }


    public String getClickPicUrl() {
        return mClickPicUrl;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Replaces isNew with the local red-point check on every call, so a value from parsing or from
     * setIsNew lasts only until the next call.
     */
    public boolean isNew() {
        isNew = IconRedPointManager.needShowRedPoint(this.iconID, this.ts); //使用本地记录来检测
        return isNew;
    }


    public int getPicUrlSource() {
        return mPicUrlSource;
    }


    /**
     * Icon, background and label are updated together. itemIcon and itemWord are read directly
     * from the view's package-visible fields.
     */
    public void setSelected(MenuItemView itemView, boolean isSelected, boolean isDarkMode) {
        setBitmapToImgView(itemView.itemIcon, isSelected, isDarkMode);
        setBackgroundSelected(itemView.getItemLayout(), isSelected);
        setTextSelected(itemView.itemWord, isSelected, isDarkMode);
    }

    private void setBackgroundSelected(RelativeLayout layout, boolean isSelected) {
        if (isSelected) {
            layout.setBackgroundResource(Res.drawable("com_tencent_ysdk_float_window_shape_corner"));
        } else {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Selected text is opaque white. Unselected text is white or black at alpha 0xA6 (about 65%),
     * depending on the theme.
     */
    private void setTextSelected(TextView itemWord, boolean isSelected, boolean isDarkMode) {
        if (isSelected) {
            itemWord.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            if (isDarkMode) {
                itemWord.setTextColor(Color.parseColor("#A6FFFFFF"));
            } else {
                itemWord.setTextColor(Color.parseColor("#A6000000"));
            }
        }
    }

    /**
     * A cached bitmap for the requested state is used whatever isDarkMode is, and a null or
     * recycled one leads to a download. Example: a selected item in dark mode with no cached click
     * bitmap and an empty dark_click_pic_url falls back to click_pic_url. If that is empty too,
     * nothing is loaded and the view keeps its current image.
     */
    private void setBitmapToImgView(ImageView itemIcon, boolean selected, boolean isDarkMode) {
        Bitmap currentBitmap = selected ? mClickBitmap : mPicBitmap;
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            itemIcon.setImageBitmap(currentBitmap);
        } else {
            String picUrl = isDarkMode ? mPicUrlDark : mPicUrlLight;
            String clickPic = isDarkMode ? mClickPicUrlDark : mClickPicUrlLight;
            String downloadUrl = selected ? clickPic : picUrl; //选中依然优先使用click target
            if (!TextUtils.isEmpty(downloadUrl)) {
                downloadAndSetBitmap(itemIcon, selected, downloadUrl);
            } else { //降级处理模式
                if (selected) {
                    downloadAndSetBitmap(itemIcon, selected, mClickPicUrl);
                } else {
                    downloadAndSetBitmap(itemIcon, selected, mPicUrl);
                }
            }
        }
    }


    private void downloadAndSetBitmap(final ImageView imageView, final boolean isSelected, final String picUrl) {
        // Empty URLs stop here, so the fallback path can pass an empty default URL without
        // starting a thread.
        if (TextUtils.isEmpty(picUrl)) {
            return;
        }

        // The network read runs on a YSDKThreadManager thread, because Android forbids network I/O
        // on the main thread where views are updated.
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                downLoadBitmap(imageView, isSelected, picUrl);
            }
        });
    }


    /**
     * Runs on a worker thread, so the view is only touched through post. A failed download or
     * decode leaves the cache empty, so the next call tries again.
     */
    private void downLoadBitmap(final ImageView imageView, final boolean isSelected, final String picUrl) {
        try {
            InputStream is = new URL(picUrl).openStream();
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // Which cache field is filled depends only on isSelected, so the next
            // setBitmapToImgView call for that state reuses the bitmap without downloading.
            if (bitmap != null && !bitmap.isRecycled()) {
                if (isSelected) {
                    mClickBitmap = bitmap;
                } else {
                    mPicBitmap = bitmap;
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "MenuItem{" +
                "mJumpUrl='" + mJumpUrl + '\'' +
                ", mPicUrl='" + mPicUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mUniqId='" + mUniqId + '\'' +
                ", isNew=" + isNew +
                ", isShow=" + isShow +
                '}';
    }

    /**
     * A compact form of an item that keeps only its pic_url_source value and its title.
     */
    public static class SimpleMenuItem {
        private int tabSource;//入口图片特征：0:cdn ，1：动态化透明图标
        private String iconName = "";

        /**
         * A null item leaves tabSource at 0 and iconName as "".
         */
        SimpleMenuItem(MenuItem item) {
            if (item == null) {
                return;
            }
            this.tabSource = item.mPicUrlSource;
            this.iconName = item.mTitle;
        }

        /**
         * A null or empty list gives "". Otherwise the result looks like {"menuItem":[...]}, with
         * one entry per item in list order. SimpleMenuItem is not a JSON type, so org.json writes
         * each entry as its toString text, for example "SimpleMenuItem{tabSource=0,
         * iconName='Gift'}".
         */
        public static String printMenuItemList(List<MenuItem> list) {
            if (list == null || list.isEmpty()) {
                return "";
            }

            JSONArray jsonArray = new JSONArray();
            for (MenuItem item : list) {
                SimpleMenuItem simpleMenuItem = new SimpleMenuItem(item);
                jsonArray.put(simpleMenuItem);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("menuItem", jsonArray);
            } catch (Exception e) {
                //do nothing
            }
            return jsonObject.toString();
        }

        @Override
        public String toString() {
            return "SimpleMenuItem{" +
                    "tabSource=" + tabSource +
                    ", iconName='" + iconName + '\'' +
                    '}';
        }
    }
}
