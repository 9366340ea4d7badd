package com.tencent.tmgp.zyqwdhdpl;

import Laya.LayaSDK;

import android.app.Activity;

/**
 * 游戏脚本调用的类（LayaSDK.init 传入）：把脚本的广告请求交给 AdManager，在主线程执行
 */
public class Source {

    /**
     * Every AdManager call is posted to the activity's UI thread, so AdManager only ever runs on
     * the main thread.
     */
    private static void onUiThread(Runnable runnable) {
        LayaSDK.getInstance().getActivity().runOnUiThread(runnable);
    }

    public static void showRewardVideo() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showRewardVideo();
            }
        });
    }

    public static void showBanner() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showBanner();
            }
        });
    }

    public static void removeBanner() {
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().removeBanner();
            }
        });
    }

    public static void showInterstitialAd() {
        // The activity is read on the calling thread before posting, and that same instance is
        // handed to AdManager.
        final Activity activity = LayaSDK.getInstance().getActivity();
        onUiThread(new Runnable() {
            @Override
            public void run() {
                AdManager.getInstance().showInterstitialAd(activity);
            }
        });
    }
}
