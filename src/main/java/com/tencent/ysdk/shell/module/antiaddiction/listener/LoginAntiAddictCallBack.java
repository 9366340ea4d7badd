package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * 登录防沉迷判定结果; ret 非0 为判定失败, 否则为后台下发的指令(无指令时 type 为 0)
 */
public interface LoginAntiAddictCallBack {

    void onResult(AntiAddictRet ret);
}
