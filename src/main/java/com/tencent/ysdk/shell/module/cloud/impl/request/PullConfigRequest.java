package com.tencent.ysdk.shell.module.cloud.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取云端配置：公共参数带请求的平台和 openid，body 为场景和设备、版本信息
 */
public class PullConfigRequest extends HttpRequest {

    private static final String PATH = "/cloud/pull_config";

    private final HttpResponseHandler<PullConfigResponse> mHandler;

    public PullConfigRequest(PullConfigRequestPara para, HttpResponseHandler<PullConfigResponse> handler) {
        super(PATH);
        mPlatform = ePlatform.getEnum(para.platform);
        mOpenId = para.openid;
        mHandler = handler;
        JSONObject body = new JSONObject();
        try {
            body.put("appid", para.appid);
            body.put("scene", para.scene);
            body.put("so_md5", para.soMd5);
            body.put("channel", para.channel);
            body.put("product_model", para.productModel);
            body.put("qimei", para.qimei);
            body.put("qimei36", para.qimei36);
            body.put("os", para.os);
            body.put("os_version", para.osVersion);
            body.put("sdk_version", para.sdkVersion);
            body.put("app_version_name", para.appVersionName);
            body.put("app_version_code", para.appVersionCode);
            body.put("apn", para.apn);
            body.put("reg_channel", para.regChannel);
        } catch (JSONException e) {
            Logger.e("YSDK Settings", e);
        }
        data = YSDKTextUtils.getBytesUTF8(body.toString());
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
        PullConfigResponse response = new PullConfigResponse();
        response.parseSuccessResponse(ret, jsonData);
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int ret, String error) {
        PullConfigResponse response = new PullConfigResponse();
        response.parseFailureResponse(ret, error);
        mHandler.onResponse(response);
    }
}
