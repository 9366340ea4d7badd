package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * 防沉迷指令回调，均在主线程
 */
public interface AntiAddictListener {

    // 登录阶段的指令
    void onLoginLimitNotify(AntiAddictRet ret);

    // 游戏时长阶段的指令
    void onTimeLimitNotify(AntiAddictRet ret);
}
