package com.tencent.ysdk.shell.module.share;

import com.tencent.ysdk.module.share.IShareApi;

/**
 * 分享模块（"share"）对 ShareApiImpl 提供的接口
 */
public interface ShareInterface extends IShareApi {
}
