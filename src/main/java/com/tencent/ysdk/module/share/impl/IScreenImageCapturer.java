package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * 游戏自定义的截屏逻辑，设置后截屏分享用它代替截取当前界面
 */
public interface IScreenImageCapturer {

    /**
     * The returned bitmap is shared in place of a screen capture.
     */
    Bitmap captureImage();
}
