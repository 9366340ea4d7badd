package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

/**
 * 游客登录：以本机标识向后台校验，结果与记录同其它登录方式一起由 UserModule 管理
 */
public class GuestUserModule extends Module implements UserInnerInterface {

    public GuestUserModule() {
        name = ModuleManager.YSDK_MODULE_NAME_USER_GUEST;
    }

    @Override
    public void login() {
        // The guest identity is the device QIMEI, sent as the token with an empty openId. open_id
        // is taken from the server response.
        UserModule.get().checkToken(ePlatform.Guest, "", DeviceUtils.getQImei(), UserModule.LOGIN_TYPE_USER);
    }

    @Override
    public void logout() {
        // Logout and the login record are shared with UserModule, so this clears any platform's
        // login, not only a guest one.
        UserModule.get().logout();
    }

    @Override
    public UserLoginRet getLoginRecord() {
        return UserModule.get().getLoginRecord();
    }

    @Override
    public void setUserListener(UserListener listener) {
        UserModule.get().setUserListener(listener);
    }
}
