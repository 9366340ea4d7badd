package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/**
 * 所有后台回包的基类：ret/flag/msg，子类在 parseJson 中读自己的字段
 */
public class HttpResponse {
    public int ret = -1;
    public int flag = -1;
    public String msg = "";

    public void parseJson(SafeJSONObject jsonData) {
        parseBaseJson(jsonData);
    }

    protected void parseBaseJson(SafeJSONObject jsonData) {
        ret = jsonData.optInt("ret", -1);
        // Without a flag field in the body, flag copies ret.
        flag = jsonData.optInt("flag", ret);
        msg = jsonData.optString("msg");
    }

    /**
     * @param ret 传输结果，0 为成功收到回包
     */
    public void parseSuccessResponse(int ret, SafeJSONObject jsonData) {
        this.ret = ret;
        // parseJson overwrites the ret passed in with the body's ret, or -1 if the body has none.
        parseJson(jsonData);
    }

    public void parseFailureResponse(int ret, String error) {
        this.ret = ret;
        // For transport failures, flag equals ret, so both show the error code.
        this.flag = ret;
        this.msg = error;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "'}";
    }
}
