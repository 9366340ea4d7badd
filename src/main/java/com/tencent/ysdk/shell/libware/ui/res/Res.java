package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * 按名字查资源 id
 */
public class Res {

    private static int get(String name, String type) {
        Context context = YSDKSystem.getInstance().getPluginContext();
        // Looked up in the plugin context's package. An unknown name gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int id(String name) {
        return get(name, "id");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }
}
