/*
 * Exposes the IShareApi entry points as a singleton facade that forwards each call unchanged to
 * the module registered as "share". The first call to any method resolves that module through
 * ModuleManager and caches it in shareInterface. Until a module implementing ShareInterface is
 * available, each void method only logs an error under the "YSDK" tag, built from its own method
 * name, and checkWXCallBack returns false. No arguments are checked or altered here, so null
 * handling is left to the loaded module.
 */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 分享API
 * <p>
 * 分享API用于分享图片、URL到QQ平台或微信平台
 */
public class ShareApiImpl implements IShareApi {

    /**
     * Volatile so the unlocked first check in getInstance never observes a partly constructed
     * object.
     */
    private static volatile ShareApiImpl instance = null;
    /**
     * Filled on the first successful lookup and then kept; while it is null, each call retries the
     * lookup.
     */
    private ShareInterface shareInterface = null;

    private ShareApiImpl() {

    }

    /**
     * 获取 ShareApi 单例
     *
     * @return {@link com.tencent.ysdk.shell.module.share.ShareApiImpl}
     */
    public static ShareApiImpl getInstance() {
        // Double-checked locking on the class object: only the first callers contend for the lock,
        // and later calls return the field directly.
        if (instance == null) {
            synchronized (ShareApiImpl.class) {
                if (instance == null) {
                    instance = new ShareApiImpl();
                }
            }

        }

        return instance;
    }

    /**
     * 分享图文消息
     *
     * @param bitmap  图片
     * @param title   标题
     * @param summary 描述
     * @param file    文件URL地址
     */
    @Override
    public void share(Bitmap bitmap,
                      String title,
                      String summary,
                      String file) {

        // Every public method follows this pattern: resolve the module, forward on success,
        // otherwise log instead of throwing. Calls made before the module is available are lost
        // rather than queued.
        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // The Bitmap reference is passed straight through; this class neither copies nor
            // recycles it.
            itf.share(bitmap, title, summary, file);
        } else {
            // CommonUtils composes the message from the method name, so the log shows which entry
            // point ran without a share module.
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("share"));
        }

    }

    /**
     * 分享图文消息到QQ好友
     *
     * @param bitmap  图片
     * @param title   标题
     * @param summary 描述
     * @param file    文件URL地址
     */
    @Override
    public void shareToQQFriend(Bitmap bitmap,
                                String title,
                                String summary,
                                String file) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            itf.shareToQQFriend(bitmap, title, summary, file);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareToQQFriend"));
        }
    }

    /**
     * 分享纯网页URL到QQ好友
     *
     * @param title       标题
     * @param summary     描述
     * @param file        文件URL地址
     * @param iconUrl     图片URL地址
     * @param appName     应用名
     */
    @Override
    public void shareURLToQQFriend(String title,
                                   String summary,
                                   String file,
                                   String iconUrl,
                                   String appName) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            itf.shareURLToQQFriend(title, summary, file, iconUrl, appName);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareURLToQQFriend"));
        }
    }

    /**
     * 分享图文到QQ空间
     *
     * @param bitmap  图片
     * @param title   标题
     * @param summary 描述
     * @param file    文件URL地址
     */
    @Override
    public void shareToQZone(Bitmap bitmap,
                             String title,
                             String summary,
                             String file) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            itf.shareToQZone(bitmap, title, summary, file);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareToQZone"));
        }
    }

    /**
     * 分享纯网页链接到QQ空间
     *
     * @param title   标题
     * @param summary 描述
     * @param file    文件URL地址
     * @param imgUrl  图片URL地址
     * @param appName 应用名
     */
    @Override
    public void shareURLToQZone(String title,
                                String summary,
                                String file,
                                String imgUrl,
                                String appName) {
        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            itf.shareURLToQZone(title, summary, file, imgUrl, appName);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareURLToQZone"));
        }
    }

    /**
     * 分享图文到微信好友
     *
     * @param bitmap  图片
     * @param title   标题
     * @param summary 描述
     * @param file    文件URL地址
     */
    @Override
    public void shareToWXFriend(Bitmap bitmap,
                                String title,
                                String summary,
                                String file) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            itf.shareToWXFriend(bitmap, title, summary, file);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareToWXFriend"));
        }
    }

    /**
     * 分享纯网页链接到微信好友
     *
     * @param title       标题
     * @param summary     描述
     * @param file        文件URL地址
     */
    @Override
    public void shareURLToWXFriend(String title,
                                   String summary,
                                   String file,
                                   String iconUrl,
                                   String appName) {
        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // All five arguments, including iconUrl and appName, are forwarded in declaration
            // order.
            itf.shareURLToWXFriend(title, summary, file, iconUrl, appName);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareURLToWXFriend"));
        }
    }

    /**
     * 分享图文到微信朋友圈
     *
     * @param bitmap  图片
     * @param title   标题
     * @param summary 描述
     * @param file    文件URL地址
     */
    @Override
    public void shareToWXTimeline(Bitmap bitmap,
                                  String title,
                                  String summary,
                                  String file) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            itf.shareToWXTimeline(bitmap, title, summary, file);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareToWXTimeline"));
        }
    }

    /**
     * 分享纯网页链接到朋友圈
     *
     * @param title       标题
     * @param summary     描述
     * @param file        文件URL地址
     */
    @Override
    public void shareURLToWXTimeline(String title,
                                     String summary,
                                     String file,
                                     String iconUrl,
                                     String appName) {
        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // The timeline link variant takes the same five arguments as the friend link variant
            // and forwards them in the same order.
            itf.shareURLToWXTimeline(title, summary, file, iconUrl, appName);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("shareURLToWXTimeline"));
        }
    }

    /**
     * 主动调用截屏
     *
     */
    @Override
    public void captureScreen() {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // The capture itself, including any custom capturer set through setScreenCapturer,
            // lives in the module; nothing is captured here when the module is absent.
            itf.captureScreen();
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("captureScreen"));
        }
    }

    /**
     * 对微信分享场景的信息判断处理
     *
     * @param data intent值
     * @return 是否成功
     */
    @Override
    public boolean checkWXCallBack(Intent data) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // The module's answer is returned as is; only the absent-module path supplies a value
            // of its own.
            return itf.checkWXCallBack(data);
        }
        Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("checkWXCallBack"));
        // false is the fallback for a missing module, so callers cannot tell "not a share
        // callback" apart from "no module loaded".
        return false;
    }

    /**
     * 注册自定义的截屏
     *
     * @param screenCapture 自定义截屏逻辑
     */
    @Override
    public void setScreenCapturer(IScreenImageCapturer screenCapture) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // The capturer is not stored here, so one set before the module loads is discarded and
            // must be set again later.
            itf.setScreenCapturer(screenCapture);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("setScreenCapturer"));
        }
    }

    /**
     *  对 onActivityResult 的分发
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 结果集
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // Activity results are dispatched only once the module is resolved; results that
            // arrive earlier are logged and dropped.
            itf.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("onActivityResult"));
        }
    }

    /**
     * 注册分享回调
     *
     * @param callback 分享的平台回调
     */
    @Override
    public void regShareCallBack(ShareCallBack callback){
        ShareInterface itf = getOrLoadShareInterface();
        if (itf != null) {
            // As with the capturer, only the module holds the callback, so registering before it
            // loads has no lasting effect.
            itf.regShareCallBack(callback);
        } else {
            Logger.e("YSDK", CommonUtils.getCommonNotifyMsg("regShareCallBack"));
        }
    }

    /**
     * Returns the cache, or asks ModuleManager for "share" and keeps the result only if it
     * implements ShareInterface. A null ModuleManager or a wrongly typed module yields null
     * without caching, so the next call tries again.
     */
    private ShareInterface getOrLoadShareInterface() {
        if (shareInterface != null) {
            return shareInterface;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager == null) {
            return shareInterface;
        }
        // The instanceof test is false for null, so a missing module falls through to returning
        // the still-null field.
        Module m = moduleManager.getModuleByName("share");
        if (m instanceof ShareInterface) {
            shareInterface = (ShareInterface) m;
        }
        return shareInterface;
    }

}
