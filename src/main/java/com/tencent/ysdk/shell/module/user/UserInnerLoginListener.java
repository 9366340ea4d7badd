package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * SDK 内部模块的登录结果监听，主线程回调
 */
public interface UserInnerLoginListener {

    /**
     * Called once for each login result, failures included, on the main thread.
     */
    void OnLoginNotify(UserLoginRet ret);
}
