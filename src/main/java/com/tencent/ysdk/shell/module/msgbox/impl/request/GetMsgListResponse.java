package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息列表应答：{"ret":0, "data":{"msg_list":[...], "pay_enable":1, "pay_msg":""}}，
 * msg_list 每项的字段与 showMsgBoxObj 的 JSON 相同
 */
public class GetMsgListResponse extends HttpResponse {

    // 以 message_id 为键
    public HashMap<String, MsgItem> msgList = new HashMap<String, MsgItem>();
    // 缺省为可支付
    public boolean isPayEnable = true;
    public String payMsg = "";
    private String mSourceData = "";

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        super.parseBaseJson(jsonObject);
        // The raw JSON is kept even when ret is non-zero.
        mSourceData = jsonObject.toString();
        // On a non-zero ret, pay stays enabled and the message and list stay empty.
        if (ret != 0) {
            Logger.w("YSDK MSGBOX", mSourceData);
            return;
        }
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            // A missing pay_enable counts as 1. Any non-zero value enables pay.
            isPayEnable = data.optInt("pay_enable", 1) != 0;
            payMsg = data.optString("pay_msg", "");
            JSONArray list = data.optJSONArray("msg_list");
            // A missing msg_list means no messages.
            for (int i = 0; list != null && i < list.length(); i++) {
                MsgItem item = MsgBoxDataSource.generateMsgItem(list.getJSONObject(i));
                // When message_id repeats, the later item replaces the earlier one.
                msgList.put(item.getMessageId(), item);
            }
        } catch (Exception e) {
            // An exception stops the loop; items parsed before it stay in msgList.
            Logger.e("YSDK MSGBOX", e);
        }
    }

    /**
     * 服务器返回的原始 JSON
     */
    public String getSourceData() {
        return mSourceData;
    }
}
