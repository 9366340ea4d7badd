package com.tencent.ysdk.shell.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginRequest;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 云游戏免登录：宿主的登录信息经 CloudGameFreeloginRequest 校验，成功即为 pf/pf_key 齐全的登录记录
 */
public class FreeLoginUserModule extends Module {

    private static final String TAG = "YSDK_FREE_LOGIN";
    private static final String EVENT_FREE_LOGIN = "YSDK_User_Login_FreeLogin";

    public FreeLoginUserModule() {
        name = ModuleManager.YSDK_MODULE_NAME_FREE_LOGIN;
    }

    public void login(String loginInfo) {
        final String openId = readOpenId(loginInfo);
        YSDKServer.getInstance().doRequest(new CloudGameFreeloginRequest(loginInfo,
                new HttpResponseHandler<CloudGameFreeloginResponse>() {
                    @Override
                    public void onResponse(CloudGameFreeloginResponse response) {
                        // 外层 code 与 data 里的 ret 都为 0 才算成功
                        FreeLoginRet freeLoginRet = new FreeLoginRet();
                        // The outer error wins. With ret 0 and dataRet 5, flag is 5. With ret 3,
                        // flag is 3 whatever dataRet holds.
                        freeLoginRet.flag = response.ret != 0 ? response.ret : response.dataRet;
                        // Collapses flag into ret: 0 for success, 1 for any error.
                        freeLoginRet.ret = freeLoginRet.flag == 0 ? 0 : 1;
                        freeLoginRet.msg = response.ret != 0 ? response.msg : response.dataErrMsg;
                        // Time is reported in seconds, and the report is made before the login
                        // result is delivered.
                        reportFreeLoginEvent(freeLoginRet, System.currentTimeMillis() / 1000);

                        UserLoginRet ret = new UserLoginRet();
                        ret.ret = freeLoginRet.ret;
                        ret.flag = freeLoginRet.flag;
                        ret.msg = freeLoginRet.msg;
                        ret.platform = ePlatform.FreeLogin.val();
                        // open_id comes from the host's login info, not from the response. It is
                        // empty when that info is not JSON.
                        ret.open_id = openId;
                        ret.pf = response.pf;
                        ret.pf_key = response.pfKey;
                        // This pay token was stored by the freeLogin call that started this
                        // request.
                        ret.setPayToken(FreeLoginUserApiImpl.getInstance().getPayToken());
                        ret.setLoginType(UserModule.LOGIN_TYPE_CLOUD_GAME);
                        UserModule.get().onLoginResult(ret, response.mDataJson);
                    }
                }));
    }

    private static String readOpenId(String loginInfo) {
        try {
            // A missing hostUserID gives the text "null", because String.valueOf(Object) turns
            // null into "null".
            return String.valueOf(new JSONObject(loginInfo).opt("hostUserID"));
        } catch (Exception e) {
            // 登录信息不是 JSON：请求里会上报 103101
            Logger.e(TAG, e);
            return "";
        }
    }

    public static void reportFreeLoginEvent(FreeLoginRet ret, long timeSec) {
        Logger.d(TAG, "free login ret=" + ret.ret + " flag=" + ret.flag + " msg=" + ret.msg);
        Map<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(timeSec));
        StatHelper.reportApiEventWithDeviceInfo(EVENT_FREE_LOGIN, ret.flag, ret.msg, params);
    }
}
