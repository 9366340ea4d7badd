package com.tencent.ysdk.module.user;

/**
 * 登录相关回调，均在主线程
 */
public interface UserListener {

    void OnLoginNotify(UserLoginRet ret);

    /**
     * WakeupRet has no fields, so this notification carries no data.
     */
    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet relationRet);
}
