package com.tencent.ysdk.shell.module.icon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拉取游戏助手菜单: 公共参数带登录平台和 openid, body 为票据和上次的菜单标记
 */
public class GetMenuRequest extends HttpRequest {

    private static final String PATH = "/icon/get_menu";
    private final HttpResponseHandler<GetMenuResponse> mHandler;

    public GetMenuRequest(ePlatform platform, String openid, String token, String menuTag,
                          HttpResponseHandler<GetMenuResponse> handler) {
        super(PATH);
        // Platform and openid go into the common parameters, not the JSON body.
        mPlatform = platform;
        mOpenId = openid;
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("access_token", token);
        // A null menu tag is sent as an empty string. The token is not defaulted.
        body.put("menu_tag", menuTag == null ? "" : menuTag);
        // The body map is serialised to JSON and sent as UTF-8 bytes.
        data = YSDKTextUtils.getBytesUTF8(new JSONObject(body).toString());
        mHandler = handler;
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
        GetMenuResponse response = new GetMenuResponse();
        response.parseSuccessResponse(ret, jsonData);
        // Without a handler the response is still parsed, then dropped.
        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int ret, String error) {
        // Failures also produce a GetMenuResponse, so the handler sees both outcomes through
        // onResponse.
        GetMenuResponse response = new GetMenuResponse();
        response.parseFailureResponse(ret, error);
        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }
}
