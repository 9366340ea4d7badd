package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.impl.request.LoginRequest;
import com.tencent.ysdk.shell.module.user.impl.request.LoginResponse;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录中枢：分发到各登录方式模块，保存登录记录供下次自动登录，结果在主线程告知 UserListener 与内部监听
 */
public class UserModule extends Module {

    private static final String TAG = "YSDK_USER";
    /**
     * Preference key that holds the last successful login as JSON. logout removes it.
     */
    private static final String KEY_LOGIN_RECORD = "ysdk_login_record";

    /**
     * Stored through setLoginType: USER for explicit logins, AUTO when replaying the saved record,
     * CLOUD_GAME for free login.
     */
    public static final int LOGIN_TYPE_USER = 0;
    public static final int LOGIN_TYPE_AUTO = 1;
    public static final int LOGIN_TYPE_CLOUD_GAME = 2;

    /**
     * Written by response callbacks and read elsewhere. Each result replaces the whole object, and
     * volatile makes the new one visible across threads.
     */
    private volatile UserLoginRet mLoginRecord = new UserLoginRet();
    private UserListener mUserListener;

    public UserModule() {
        name = ModuleManager.YSDK_MODULE_NAME_USER;
    }

    public static UserModule get() {
        return (UserModule) ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER);
    }

    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }

    public UserLoginRet getLoginRecord() {
        return mLoginRecord;
    }

    public void login(ePlatform platform) {
        ModuleManager manager = ModuleManager.getInstance();
        Module module;
        // The module is assigned inside the condition. A platform whose module is not loaded falls
        // through to the log line.
        if (platform == ePlatform.QQ && (module = manager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_QQ)) != null) {
            ((QQUserModule) module).login();
        } else if (platform == ePlatform.WX && (module = manager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_WX)) != null) {
            ((WXUserModule) module).login();
        } else if (platform == ePlatform.Guest && (module = manager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_GUEST)) != null) {
            ((GuestUserModule) module).login();
        } else {
            Logger.e(TAG, "no login module for " + platform);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every loaded login module sees every result, so each must ignore request codes it did
        // not start.
        Module qq = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_QQ);
        if (qq != null) {
            ((QQUserModule) qq).onActivityResult(requestCode, resultCode, data);
        }
        Module wx = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_WX);
        if (wx != null) {
            ((WXUserModule) wx).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Clears memory and storage, but notifies no listener.
     */
    public void logout() {
        mLoginRecord = new UserLoginRet();
        AppSharePreferenceMgr.remove(KEY_LOGIN_RECORD);
    }

    /**
     * 用保存的登录记录重新向后台校验；没有记录则不回调
     */
    public void loginWithLocalRecord() {
        String saved = (String) AppSharePreferenceMgr.get(KEY_LOGIN_RECORD, "");
        // Nothing saved, so it returns without any login callback.
        if (saved.length() == 0) {
            Logger.d(TAG, "no saved login");
            return;
        }
        try {
            JSONObject record = new JSONObject(saved);
            // A missing field throws JSONException, which is only logged, so a broken record
            // produces no callback. A record that is read successfully is checked again as an AUTO
            // login.
            checkToken(ePlatform.getEnum(record.getInt("platform")), record.getString("open_id"),
                    record.getString("access_token"), LOGIN_TYPE_AUTO);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 票据交后台校验，回包即登录结果
     */
    public void checkToken(final ePlatform platform, String openId, final String token, final int loginType) {
        YSDKServer.getInstance().doRequest(new LoginRequest(platform, openId, token, new HttpResponseHandler<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                UserLoginRet ret = new UserLoginRet();
                ret.ret = response.ret;
                ret.flag = response.flag;
                ret.msg = response.msg;
                // The platform comes from the request, not from the response.
                ret.platform = platform.val();
                ret.open_id = response.openId;
                ret.pf = response.pf;
                ret.pf_key = response.pfKey;
                // Keeps the caller's token when the server returns an empty one.
                ret.setAccessToken(response.accessToken.length() > 0 ? response.accessToken : token);
                ret.setPayToken(response.payToken);
                ret.setRegChannel(response.regChannel);
                ret.setLoginType(loginType);
                onLoginResult(ret, response.json);
            }
        }));
    }

    /**
     * Builds the failure locally, with nothing sent and nothing saved. ret keeps the UserLoginRet
     * default, and flag carries the error.
     */
    public void notifyLoginFailed(ePlatform platform, int flag, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        ret.msg = msg;
        ret.platform = platform.val();
        onLoginResult(ret, null);
    }

    /**
     * 成功则保存并做登录防沉迷判定；结果总是投递到主线程通知
     */
    public void onLoginResult(final UserLoginRet ret, JSONObject answer) {
        Logger.d(TAG, "login result " + ret);
        // Failures replace the record too, so getLoginRecord then reports the failure flag.
        mLoginRecord = ret;
        // Only ret 0 with flag 0 is saved and goes through the anti-addiction check. A failure
        // leaves the previously saved record in storage.
        if (ret.ret == 0 && ret.flag == 0) {
            JSONObject userInfo = toJson(ret);
            AppSharePreferenceMgr.put(KEY_LOGIN_RECORD, userInfo.toString());
            AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(userInfo, answer, null,
                    ret.platform == ePlatform.Guest.val());
        }
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                // On the UI thread, the external listener is called before the internal ones.
                if (mUserListener != null) {
                    mUserListener.OnLoginNotify(ret);
                }
                UserApi.notifyUserInnerLoginListeners(ret);
            }
        }, 0);
    }

    private static JSONObject toJson(UserLoginRet ret) {
        // These keys must match what loginWithLocalRecord reads back: platform, open_id and
        // access_token.
        JSONObject json = new JSONObject();
        try {
            json.put("platform", ret.platform);
            json.put("open_id", ret.open_id);
            json.put("access_token", ret.getAccessToken());
            json.put("pay_token", ret.getPayToken());
            json.put("pf", ret.pf);
            json.put("pf_key", ret.pf_key);
            json.put("reg_channel", ret.getRegChannel());
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return json;
    }
}
