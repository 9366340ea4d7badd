package com.tencent.ysdk.shell.module.antiaddiction.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.json.JSONObject;

/**
 * 防沉迷后台请求, path 为命令(如 /anti/game_time), body 为请求的 JSON, 公共参数带当前登录用户
 */
public class AntiAddictRequest extends HttpRequest {

    private final HttpResponseHandler<AntiAddictResponse> mHandler;

    public AntiAddictRequest(String path, JSONObject body, HttpResponseHandler<AntiAddictResponse> handler) {
        super(path);
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        mPlatform = ePlatform.getEnum(record.platform);
        mOpenId = record.open_id;
        data = YSDKTextUtils.getBytesUTF8(body.toString());
        mHandler = handler;
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
        AntiAddictResponse response = new AntiAddictResponse();
        response.parseSuccessResponse(ret, jsonData);
        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int ret, String error) {
        AntiAddictResponse response = new AntiAddictResponse();
        response.parseFailureResponse(ret, error);
        if (mHandler != null) {
            mHandler.onResponse(response);
        }
    }
}
