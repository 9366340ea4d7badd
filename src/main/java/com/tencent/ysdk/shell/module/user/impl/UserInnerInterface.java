package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * 各登录方式模块对外的调用
 */
public interface UserInnerInterface {

    /**
     * The result arrives later through the listener, not as a return value.
     */
    void login();

    void logout();

    UserLoginRet getLoginRecord();

    void setUserListener(UserListener listener);
}
