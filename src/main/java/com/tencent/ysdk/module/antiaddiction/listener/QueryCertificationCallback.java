package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * 实名信息查询结果，在主线程回调
 */
public interface QueryCertificationCallback {

    // ret 0 为查询成功，isRealName 为是否已实名
    void onResult(int ret, String msg, boolean isRealName);
}
