/*
 * Builds the view for one menu tab: it inflates the landscape or portrait layout into itself, then
 * looks up the tab background layout, icon and label by resource id. MenuItem.setSelected later
 * restyles these three children, so both layouts need all three ids. findViewById returns null for
 * an id it cannot find.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class MenuItemView extends RelativeLayout {
    private static final String UI_LAYOUT_ITEM_VIEW_PORTRAIT = "com_tencent_ysdk_icon_item_view_portrait";
    private static final String UI_LAYOUT_ITEM_VIEW_LANDSCAPE = "com_tencent_ysdk_icon_item_view_landscape";
    private static final String UI_ID_ITEM = "com_tencent_ysdk_icon_item_icon";
    private static final String UI_ID_LAYOUT = "com_tencent_ysdk_float_window_tab_layout";
    private static final String UI_ID_WORD = "com_tencent_ysdk_icon_item_word";

    protected ImageView itemIcon;
    protected TextView itemWord;
    private RelativeLayout itemLayout;

    /**
     * Orientation is fixed when the view is built, so a different orientation needs a new view.
     */
    public MenuItemView(Context context, boolean isLandscape) {
        super(context);
        if (isLandscape) {
            LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ITEM_VIEW_LANDSCAPE), this);
        } else {
            LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_ITEM_VIEW_PORTRAIT), this);
        }
        initView();
    }

    private void initView() {
        itemLayout = findViewById(Res.id(UI_ID_LAYOUT));
        itemIcon = findViewById(Res.id(UI_ID_ITEM));
        itemWord = findViewById(Res.id(UI_ID_WORD));
    }

    public RelativeLayout getItemLayout() {
        return itemLayout;
    }
}
