package com.tencent.ysdk.shell.module.antiaddiction.impl.request;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 防沉迷后台应答: data 中的 game_duration(秒), is_realname 与 instructions 指令列表
 */
public class AntiAddictResponse extends HttpResponse {

    public int gameDuration;
    public boolean isRealName;
    public List<SingleInstructionModel> instructions = new ArrayList<>();

    @Override
    public void parseJson(SafeJSONObject jsonData) {
        super.parseBaseJson(jsonData);
        JSONObject data = jsonData.optJSONObject("data");
        if (ret != 0 || data == null) {
            return;
        }
        gameDuration = data.optInt("game_duration");
        isRealName = data.optInt("is_realname") == 1;
        JSONArray list = data.optJSONArray("instructions");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                instructions.add(new SingleInstructionModel(item));
            }
        }
    }
}
