// Stand-in for the ad service's reward video listener.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();
    void onVideoCached();
    void onADShow();
    void onReward(Map<String, Object> resultMap);
    void onADExpose();
    void onADClick();
    void onVideoComplete();
    void onADClose();
    void onError(AdError adError);
}
