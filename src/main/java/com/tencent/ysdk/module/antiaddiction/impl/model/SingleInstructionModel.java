package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * 后台下发的单条防沉迷指令
 */
public class SingleInstructionModel {

    public int type;
    public String title;
    public String msg;
    public int modal;
    public String ruleFamily;
    public String url;

    /**
     * Missing fields become 0 or an empty string through optInt and optString, never null.
     */
    public SingleInstructionModel(JSONObject json) {
        type = json.optInt("type");
        title = json.optString("title");
        msg = json.optString("msg");
        modal = json.optInt("modal");
        ruleFamily = json.optString("ruleFamily");
        url = json.optString("url");
    }
}
