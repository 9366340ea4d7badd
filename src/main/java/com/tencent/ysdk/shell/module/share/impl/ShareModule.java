package com.tencent.ysdk.shell.module.share.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.share.ShareInterface;

/**
 * 分享模块：弹出分享面板，截屏，把分享内容通过 intent 交给手Q或微信，结果告诉 ShareCallBack。
 * Call it on the UI thread: the panel is a window of the current activity.
 */
public class ShareModule extends Module implements ShareInterface {

    private static final String TAG = "YSDK_SHARE";
    private static final String QQ_PKG = "com.tencent.mobileqq";
    private static final String WX_PKG = "com.tencent.mm";
    /**
     * Request code for startActivityForResult. onActivityResult reports a result only for this
     * code.
     */
    private static final int REQUEST_SHARE = 9901;
    // 微信回到游戏的 intent 里的结果码：0 成功，-2 取消，其他失败
    private static final String WX_ERR_CODE = "errCode";

    private ShareCallBack mCallBack;
    private IScreenImageCapturer mCapturer;
    private SharePanelView mPanel;
    // 已交给手Q/微信、还在等结果的分享渠道
    private String mPendingChannel;
    // 面板上点选渠道时分享的内容
    private Bitmap mBitmap;
    /**
     * Each showPanel call overwrites these, and the panel listener reads them only when a channel
     * is tapped.
     */
    private String mTitle, mSummary, mFile;

    public ShareModule() {
        name = "share";
    }

    @Override
    public void share(Bitmap bitmap, String title, String summary, String file) {
        showPanel(bitmap, title, summary, file, false);
    }

    @Override
    public void captureScreen() {
        // With no capturer registered, it draws the current activity's decor view instead.
        Bitmap bitmap = mCapturer != null ? mCapturer.captureImage()
                : ViewUtils.loadBitmapFromView(YSDKSystem.getInstance().getActivity().getWindow().getDecorView());
        showPanel(bitmap, "", "", "", true);
    }

    private void showPanel(Bitmap bitmap, String title, String summary, String file, boolean fromCapture) {
        mBitmap = bitmap;
        mTitle = title;
        mSummary = summary;
        mFile = file;
        // The panel and its listener are built only once. Later calls reuse them, bound to the
        // activity that was current on the first call.
        if (mPanel == null) {
            mPanel = new SharePanelView(YSDKSystem.getInstance().getActivity());
            mPanel.regShareClickListener(new SharePanelView.OnShareClickListener() {
                @Override
                public void onShareBBS() {
                    // 社区入口在手Q里
                    shareTo("BBS", QQ_PKG, mBitmap, mTitle, text(mTitle, mSummary, mFile));
                }

                @Override
                public void onShareWX() {
                    shareToWXFriend(mBitmap, mTitle, mSummary, mFile);
                }

                @Override
                public void onShareWX_Timeline() {
                    shareToWXTimeline(mBitmap, mTitle, mSummary, mFile);
                }

                @Override
                public void onShareQQ() {
                    shareToQQFriend(mBitmap, mTitle, mSummary, mFile);
                }

                @Override
                public void onShareQZone() {
                    shareToQZone(mBitmap, mTitle, mSummary, mFile);
                }
            });
        }
        mPanel.setIsScreenCap(fromCapture);
        mPanel.setScreenCap(bitmap);
        mPanel.showSharePanel();
    }

    @Override
    public void shareToQQFriend(Bitmap bitmap, String title, String summary, String file) {
        shareTo("QQFriend", QQ_PKG, bitmap, title, text(title, summary, file));
    }

    // The URL shares hand over text only: a plain share intent carries no icon or app name.
    @Override
    public void shareURLToQQFriend(String title, String summary, String file, String iconUrl, String appName) {
        shareTo("QQFriend", QQ_PKG, null, title, text(title, summary, file));
    }

    @Override
    public void shareToQZone(Bitmap bitmap, String title, String summary, String file) {
        shareTo("QZone", QQ_PKG, bitmap, title, text(title, summary, file));
    }

    @Override
    public void shareURLToQZone(String title, String summary, String file, String imgUrl, String appName) {
        shareTo("QZone", QQ_PKG, null, title, text(title, summary, file));
    }

    @Override
    public void shareToWXFriend(Bitmap bitmap, String title, String summary, String file) {
        shareTo("WXFriend", WX_PKG, bitmap, title, text(title, summary, file));
    }

    @Override
    public void shareURLToWXFriend(String title, String summary, String file, String iconUrl, String appName) {
        shareTo("WXFriend", WX_PKG, null, title, text(title, summary, file));
    }

    @Override
    public void shareToWXTimeline(Bitmap bitmap, String title, String summary, String file) {
        shareTo("WXTimeline", WX_PKG, bitmap, title, text(title, summary, file));
    }

    @Override
    public void shareURLToWXTimeline(String title, String summary, String file, String iconUrl, String appName) {
        shareTo("WXTimeline", WX_PKG, null, title, text(title, summary, file));
    }

    /**
     * Java concatenation turns a null part into the text "null". Title "A", summary "B" and file
     * "" give "A\nB\n".
     */
    private static String text(String title, String summary, String file) {
        return title + "\n" + summary + "\n" + file;
    }

    private void shareTo(String channel, String pkg, Bitmap bitmap, String title, String text) {
        Activity activity = YSDKSystem.getInstance().getActivity();
        // The channel is set before the install check so a not-installed error still reaches the
        // callback under that channel. A new share replaces any channel still pending.
        mPendingChannel = channel;
        if (APKListUtils.checkAppInstalled(activity, pkg) == null) {
            // RESULT_FIRST_USER is neither OK nor CANCELED, so it ends up in onError.
            onShareResult(Activity.RESULT_FIRST_USER, pkg + " is not installed");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
        if (bitmap != null) {
            // 图片先存进媒体库，再以 content uri 交给对方
            String uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, title, text);
            // If the media store insert returns null, the share goes out as text only.
            if (uri != null) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
            }
        }
        Logger.d(TAG, "share to " + channel);
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            onShareResult(Activity.RESULT_FIRST_USER, e.getMessage());
        }
    }

    private void onShareResult(int resultCode, String msg) {
        // The channel is cleared before anything else, so each share reports at most once. A
        // second result finds null and is dropped.
        String channel = mPendingChannel;
        mPendingChannel = null;
        Logger.d(TAG, "share result " + channel + " " + resultCode);
        // With no callback registered, the result is dropped, but the channel is still cleared.
        if (mCallBack == null || channel == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            mCallBack.onSuccess(channel);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mCallBack.onCancel(channel);
        } else {
            mCallBack.onError(channel, msg);
        }
    }

    @Override
    public boolean checkWXCallBack(Intent data) {
        // Claims only intents that carry errCode while a WX channel is pending. Returning false
        // leaves the intent to the caller.
        if (data == null || !data.hasExtra(WX_ERR_CODE) || mPendingChannel == null
                || !mPendingChannel.startsWith("WX")) {
            return false;
        }
        // 0 maps to success, -2 to cancel, and any other value, such as -1, to error.
        int err = data.getIntExtra(WX_ERR_CODE, -1);
        onShareResult(err == 0 ? Activity.RESULT_OK
                : err == -2 ? Activity.RESULT_CANCELED : Activity.RESULT_FIRST_USER, "WeChat errCode " + err);
        return true;
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer screenCapture) {
        mCapturer = screenCapture;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to other modules and are ignored.
        if (requestCode == REQUEST_SHARE) {
            onShareResult(resultCode, "share failed, resultCode " + resultCode);
        }
    }

    @Override
    public void regShareCallBack(ShareCallBack callback) {
        mCallBack = callback;
    }
}
