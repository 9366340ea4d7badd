package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取消息列表；body 带场景、票据和本地已展示完的消息 id（以 "_" 分隔）
 */
public class GetMsgListRequest extends HttpRequest {

    public enum SCENE {
        login
    }

    private static final String PATH = "/msgbox/get_msg_list";

    private final HttpResponseHandler<GetMsgListResponse> mHandler;

    public GetMsgListRequest(SCENE scene, ePlatform platform, String openId, String accessToken, String localMsgIds,
                             HttpResponseHandler<GetMsgListResponse> handler) {
        super(PATH);
        mPlatform = platform;
        mOpenId = openId;
        mHandler = handler;
        JSONObject body = new JSONObject();
        try {
            // The enum name is sent, for example "login".
            body.put("scene", scene.name());
            body.put("access_token", accessToken);
            // Ids are joined with "_", for example "a_b".
            body.put("local_msg_ids", localMsgIds);
        } catch (JSONException e) {
            Logger.e("YSDK MSGBOX", e);
        }
        // The body is sent even if a put failed; fields added before the failure are kept.
        data = YSDKTextUtils.getBytesUTF8(body.toString());
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
        GetMsgListResponse response = new GetMsgListResponse();
        response.parseSuccessResponse(ret, jsonData);
        // Success and failure both reach the handler through onResponse.
        mHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int ret, String error) {
        GetMsgListResponse response = new GetMsgListResponse();
        response.parseFailureResponse(ret, error);
        mHandler.onResponse(response);
    }
}
