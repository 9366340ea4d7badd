/*
 * Builds a signed HTTP POST that checks a cloud-game login. The constructor adds device, channel,
 * version, app and payment fields to the caller's login JSON and stores the result as the body. It
 * then computes an HMAC-SHA256 digest over the method, path, content type, secret id, timestamp
 * and body. getUrl joins the command URL from CloudGameRequestHelper with base params keyed by the
 * openId read in the constructor. setURLConnectionCustomParam sends the digest with the same
 * timestamp, so body and headers must stay as they were signed. Success and failure both become a
 * CloudGameFreeloginResponse passed to the handler.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CipherUtils;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginRet;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginRequest extends HttpRequest {

    /**
     * Sent as the Auth-Secret-ID header and also the fourth line of the signed text, so both
     * places always carry the same value.
     */
    private static final String SECRET_ID = "ysdk";
    /**
     * HMAC key for the digest; only the resulting digest leaves this class, never the key itself.
     */
    private static final String SECRET_KEY = "YOUR_CLOUD_GAME_SECRET_KEY";
    /**
     * Used twice: as the command in the URL through genReqUrl and as the signed path "/cmd/" plus
     * this name, so the two agree.
     */
    private static final String CMD_CLOUD_LOGIN = "CloudCheckLoginV2";

    /**
     * Serves as the Content-Type header value and as the third signed line.
     */
    private static final String CONTENT_TYPE = "json";

    // 密钥ID
    private static final String HEADER_PARAMS_AUTH_SECRET_ID = "Auth-Secret-ID";
    // 签名
    private static final String HEADER_PARAMS_AUTH_SECRET_DIGEST = "Auth-Secret-Digest";
    // 请求时间戳
    private static final String HEADER_PARAMS_AUTH_REQUEST_TIME = "Auth-Request-Time";

    private String mLoginInfo;

    /**
     * Seconds since the epoch as text; one value feeds both the signed text and the
     * Auth-Request-Time header. It stays null when loginInfo is empty.
     */
    private String mCurrTime;
    private String mSecretDigest;

    /**
     * hostUserID as text, later handed to getBaseParams in getUrl; null when loginInfo is empty.
     */
    private String openId;

    private HttpResponseHandler<CloudGameFreeloginResponse> mRspHandler;

    public CloudGameFreeloginRequest(String loginInfo, final HttpResponseHandler<CloudGameFreeloginResponse> handler) {
        // The URL passed here is empty; getUrl below builds the address for this request.
        super("");

        if(!TextUtils.isEmpty(loginInfo)){
            try{
                // Taken before parsing, so it is set even if the JSON then fails to parse.
                mCurrTime = String.valueOf(System.currentTimeMillis() / 1000);

                JSONObject loginInfoJson = new JSONObject(loginInfo);
                // appid类型转化为string
                loginInfoJson.put("hostAppid", String.valueOf(loginInfoJson.opt("hostAppid")));
                //openid类型转化为string
                openId = String.valueOf(loginInfoJson.opt("hostUserID"));
                loginInfoJson.put("hostUserID",openId);

                // 设置imei
                loginInfoJson.put("imei", DeviceUtils.getQImei());
                // 设置渠道号
                loginInfoJson.put("channel", YSDKApi.getChannelId());
                loginInfoJson.put("regchannel", YSDKApi.getRegisterChannelId());
                loginInfoJson.put("platform", "yybcloudgame");
                loginInfoJson.put("version", YSDKApi.getVersion());
                loginInfoJson.put("openappid", YSDKSystem.getInstance().getQQAppId());
                loginInfoJson.put("offerid", FreeLoginUserApiImpl.getInstance().getOfferId());
                loginInfoJson.put("loginMode", FreeLoginUserApiImpl.getInstance().getLoginMode());
                loginInfoJson.put("cloudPayToken",FreeLoginUserApiImpl.getInstance().getPayToken());

                mLoginInfo = loginInfoJson.toString();
            }catch (JSONException e){
                FreeLoginRet freeLoginRet = new FreeLoginRet();
                freeLoginRet.ret = -1;
                freeLoginRet.flag = 103101;
                freeLoginRet.msg = "request exception:" + e.toString() + ", loginInfo:" + loginInfo;
                FreeLoginUserModule.reportFreeLoginEvent(freeLoginRet, System.currentTimeMillis() / 1000);

                mLoginInfo = loginInfo;
                Logger.e("sandbox",e);
            }
        }else{
            // Empty or null input is passed through as is, with no added fields, timestamp or
            // openId.
            mLoginInfo = loginInfo;
        }

        Logger.d("YSDK_FREE_LOGIN","CloudGameFreeloginRequest>>" + mLoginInfo);
        // The body bytes come from the same mLoginInfo string that is signed below, so any later
        // change to the body would no longer match the digest.
        data = YSDKTextUtils.getBytesUTF8(mLoginInfo);

        // 生成签名
        final String plainText = YSDKTextUtils.join("\n", new String[]{"POST", "/cmd/" + CMD_CLOUD_LOGIN, CONTENT_TYPE, SECRET_ID, mCurrTime, mLoginInfo});
        final byte[] signature = CipherUtils.hmacSha256(YSDKTextUtils.getBytesUTF8(plainText), YSDKTextUtils.getBytesUTF8(SECRET_KEY));
        // NO_WRAP: Base64.DEFAULT would end the digest with a newline, which a header value can't carry.
        mSecretDigest = Base64.encodeToString(signature, Base64.NO_WRAP);

        mRspHandler = handler;
    }

    @Override
    protected String getUrl() {
        // Stays empty if getBaseParams throws, and the URL is then just the command address.
        String baseParams = "";
        try{
            baseParams = getBaseParams(ePlatform.QQ,openId);
        }catch (Exception e){

        }

        return CloudGameRequestHelper.genReqUrl(CMD_CLOUD_LOGIN) + baseParams;
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection conn) {
        // The base settings are applied first, then the content type and the three auth headers.
        super.setURLConnectionCustomParam(conn);

        conn.setRequestProperty("Content-Type", CONTENT_TYPE);
        conn.setRequestProperty(HEADER_PARAMS_AUTH_SECRET_ID, SECRET_ID);
        conn.setRequestProperty(HEADER_PARAMS_AUTH_SECRET_DIGEST, mSecretDigest);
        conn.setRequestProperty(HEADER_PARAMS_AUTH_REQUEST_TIME, String.valueOf(mCurrTime));
    }

    @Override
    protected void onRequestSuccess(int ret, SafeJSONObject jsonData) {
        final CloudGameFreeloginResponse response = new CloudGameFreeloginResponse();
        // Fields are read from the parsed JSON; the handler is optional and is skipped when null.
        response.parseSuccessResponse(ret, jsonData);
        if(mRspHandler != null){
            mRspHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int ret, String error) {
        final CloudGameFreeloginResponse response = new CloudGameFreeloginResponse();
        response.parseFailureResponse(ret, error);
        if (mRspHandler != null) {
            mRspHandler.onResponse(response);
        }
    }
}
