package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * 分享接口：分享图文、URL到QQ或微信，截屏分享
 */
public interface IShareApi {

    void share(Bitmap bitmap, String title, String summary, String file);

    void shareToQQFriend(Bitmap bitmap, String title, String summary, String file);

    void shareURLToQQFriend(String title, String summary, String file, String iconUrl, String appName);

    void shareToQZone(Bitmap bitmap, String title, String summary, String file);

    void shareURLToQZone(String title, String summary, String file, String imgUrl, String appName);

    void shareToWXFriend(Bitmap bitmap, String title, String summary, String file);

    void shareURLToWXFriend(String title, String summary, String file, String iconUrl, String appName);

    void shareToWXTimeline(Bitmap bitmap, String title, String summary, String file);

    void shareURLToWXTimeline(String title, String summary, String file, String iconUrl, String appName);

    /**
     * Uses the IScreenImageCapturer when one is set, otherwise captures the current screen.
     */
    void captureScreen();

    /**
     * Checks whether the given intent carries a WeChat share result.
     */
    boolean checkWXCallBack(Intent data);

    void setScreenCapturer(IScreenImageCapturer screenCapture);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Results of every share call arrive here, tagged with the channel name.
     */
    void regShareCallBack(ShareCallBack callback);
}
