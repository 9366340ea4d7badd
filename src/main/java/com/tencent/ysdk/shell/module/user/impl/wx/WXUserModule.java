package com.tencent.ysdk.shell.module.user.impl.wx;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

/**
 * 微信登录：拉起微信授权，授权结果（errCode 与 code）经 onActivityResult 回来后交后台校验
 */
public class WXUserModule extends Module {

    public static final String WX_PACKAGE = "com.tencent.mm";
    private static final String ACTION_LOGIN = "com.tencent.mm.action.LOGIN";
    /**
     * This differs from the QQ module's 10101 so each module takes only its own result.
     */
    private static final int REQUEST_CODE_LOGIN = 10102;
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private static final int ERR_AUTH_DENIED = -4;

    public WXUserModule() {
        name = ModuleManager.YSDK_MODULE_NAME_USER_WX;
    }

    public void login() {
        if (APKListUtils.checkAppInstalled(YSDKSystem.getInstance().getApplicationContext(), WX_PACKAGE) == null) {
            UserModule.get().notifyLoginFailed(ePlatform.WX, 2000, "WX not installed");
            return;
        }
        Intent intent = new Intent(ACTION_LOGIN).setPackage(WX_PACKAGE)
                .putExtra("appid", YSDKSystem.getInstance().getWXAppId());
        YSDKSystem.getInstance().getActivity().startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        // A non-OK result or missing data counts as ERR_USER_CANCEL. A result with no errCode
        // extra becomes -1 and ends in the default branch (2004). ERR_OK is only possible when
        // data is non-null, which the next branch relies on.
        int errCode = (resultCode == Activity.RESULT_OK && data != null) ? data.getIntExtra("errCode", -1) : ERR_USER_CANCEL;
        switch (errCode) {
            case ERR_OK:
                // The open id is empty here, and the returned code is sent in the token slot.
                UserModule.get().checkToken(ePlatform.WX, "", data.getStringExtra("code"), UserModule.LOGIN_TYPE_USER);
                break;
            case ERR_USER_CANCEL:
                UserModule.get().notifyLoginFailed(ePlatform.WX, 2002, "user cancel");
                break;
            case ERR_AUTH_DENIED:
                UserModule.get().notifyLoginFailed(ePlatform.WX, 2003, "user refused");
                break;
            default:
                // The raw errCode is kept in the message, e.g. "WX login failed: -1".
                UserModule.get().notifyLoginFailed(ePlatform.WX, 2004, "WX login failed: " + errCode);
                break;
        }
    }
}
