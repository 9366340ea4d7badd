package com.tencent.ysdk.shell.module.user.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * 票据校验回包：ret/flag/msg 及用户的 open_id、票据、pf
 */
public class LoginResponse extends HttpResponse {
    /**
     * Fields start as empty strings so a response that was never parsed still gives non-null
     * values.
     */
    public String openId = "";
    public String accessToken = "";
    public String payToken = "";
    public String pf = "";
    public String pfKey = "";
    public String regChannel = "";
    public SafeJSONObject json;

    @Override
    public void parseJson(SafeJSONObject jsonData) {
        super.parseBaseJson(jsonData);
        // The whole reply is kept for any field not copied out below.
        json = jsonData;
        openId = jsonData.optString("open_id");
        accessToken = jsonData.optString("access_token");
        payToken = jsonData.optString("pay_token");
        pf = jsonData.optString("pf");
        pfKey = jsonData.optString("pf_key");
        regChannel = jsonData.optString("reg_channel");
    }
}
