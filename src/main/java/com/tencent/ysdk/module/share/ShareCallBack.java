package com.tencent.ysdk.module.share;

/**
 * 分享结果回调；channel 为分享渠道：QQFriend、QZone、WXFriend、WXTimeline、BBS
 */
public interface ShareCallBack {

    void onSuccess(String channel);

    void onCancel(String channel);

    /**
     * msg describes the failure; success and cancel carry only the channel.
     */
    void onError(String channel, String msg);
}
