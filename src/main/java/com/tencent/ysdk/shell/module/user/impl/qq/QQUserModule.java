package com.tencent.ysdk.shell.module.user.impl.qq;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

/**
 * 手Q登录：拉起手Q授权，授权结果经 onActivityResult 回来后交后台校验
 */
public class QQUserModule extends Module {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    // 低于此版本的手Q不支持授权登录
    private static final String QQ_MIN_VERSION = "5.0";
    private static final int REQUEST_CODE_LOGIN = 10101;

    public QQUserModule() {
        name = ModuleManager.YSDK_MODULE_NAME_USER_QQ;
    }

    public void login() {
        PackageInfo qq = APKListUtils.checkAppInstalled(YSDKSystem.getInstance().getApplicationContext(), QQ_PACKAGE);
        // checkAppInstalled gives null when QQ is absent, so that case fails with 1004 before
        // versionName is ever read.
        if (qq == null) {
            UserModule.get().notifyLoginFailed(ePlatform.QQ, 1004, "QQ not installed");
        } else if (CommonUtils.compareVersion(qq.versionName == null ? "0" : qq.versionName, QQ_MIN_VERSION) < 0) {
            UserModule.get().notifyLoginFailed(ePlatform.QQ, 1005, "QQ version too low");
        } else {
            Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                    .putExtra("appid", YSDKSystem.getInstance().getQQAppId());
            YSDKSystem.getInstance().getActivity().startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }

    /**
     * 手Q返回 RESULT_OK 并带 openid、access_token；其余视为取消
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, such as the WX module's 10102, are left to their own
        // modules.
        if (requestCode != REQUEST_CODE_LOGIN) {
            return;
        }
        // A non-OK result, or one without data, is reported as a cancel (1001), so the token check
        // only runs with data present.
        if (resultCode != Activity.RESULT_OK || data == null) {
            UserModule.get().notifyLoginFailed(ePlatform.QQ, 1001, "user cancel");
            return;
        }
        // Missing extras reach checkToken as null. Nothing checks them here.
        UserModule.get().checkToken(ePlatform.QQ, data.getStringExtra("openid"),
                data.getStringExtra("access_token"), UserModule.LOGIN_TYPE_USER);
    }
}
