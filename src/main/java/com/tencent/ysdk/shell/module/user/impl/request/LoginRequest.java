package com.tencent.ysdk.shell.module.user.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 向后台校验登录票据（手Q/微信授权所得、自动登录保存的、游客的设备标识）
 */
public class LoginRequest extends HttpRequest {

    private static final String PATH = "/auth/check_token";

    private final HttpResponseHandler<LoginResponse> mHandler;

    /**
     * The request body is fixed here, once. It holds platform (its val()), open_id and token as
     * JSON, encoded in UTF-8.
     */
    public LoginRequest(ePlatform platform, String openId, String token, HttpResponseHandler<LoginResponse> handler) {
        super(PATH);
        mPlatform = platform;
        mOpenId = openId;
        mHandler = handler;
        // The map is a HashMap, so the key order in the JSON text is not fixed.
        Map<String, Object> body = new HashMap<>();
        body.put("platform", platform.val());
        body.put("open_id", openId);
        body.put("token", token);
        data = YSDKTextUtils.getBytesUTF8(new JSONObject(body).toString());
    }

    /**
     * Success and failure both end in the same handler as a LoginResponse, so the handler has to
     * read ret rather than rely on which path ran.
     */
    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
        LoginResponse response = new LoginResponse();
        response.parseSuccessResponse(ret, jsonData);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int ret, String error) {
        LoginResponse response = new LoginResponse();
        response.parseFailureResponse(ret, error);
        mHandler.onResponse(response);
    }
}
