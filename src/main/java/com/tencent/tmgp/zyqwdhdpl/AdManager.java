package com.tencent.tmgp.zyqwdhdpl;

import Laya.LayaSDK;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 * Singleton that owns the banner, interstitial and rewarded-video objects; the flags are static,
 * so they are shared across activities, and destroy clears the banner and interstitial ones.
 */
public class AdManager {

    private static AdManager adManager = new AdManager();
    private AdManager() {}
    public static AdManager getInstance() { return adManager; }
    private static final String TAG = "AdManager";
    private UnifiedBannerView bannerAd;//banner 视图
    private ViewGroup bannerView;//banner 加载的地方
    private ViewGroup gameView;//游戏视图
    private UnifiedInterstitialAD interstitialAD;//插屏视图
    /**
     * True from the moment an interstitial is shown until it closes, fails to render or gets no
     * fill; while true, showInterstitialAd does nothing.
     */
    private static boolean isInterstitialShow;
    private RewardVideoAD rewardVideoAD;//激励视频视图
    /**
     * Set by onVideoCached for the video loadRewardVideo last built; a closed or failed video is
     * replaced by a new load.
     */
    private static boolean isRewardVideoReady = false;//激励视频状态

    private View bannerRootView;
    /**
     * Marks the banner as attached to bannerView; loadBanner and showBanner both skip while it is
     * true.
     */
    private static boolean isBannerShow;//banner显示标志

    // 传入游戏引擎的ViewGroup
    public void setGameView(ViewGroup container) {
        this.gameView = container;
    }

    //banner加载
    public void loadBanner(final Activity activity) {

        if(isBannerShow){
            return;
        }

        // inflate with a root attaches the layout to gameView and returns gameView, so the
        // findViewById on the next line searches the whole game view; setGameView must have been
        // called first.
        bannerRootView = LayoutInflater.from(activity).inflate(R.layout.banner, gameView);
        bannerView = bannerRootView.findViewById(R.id.bannerview);
        this.bannerAd = new UnifiedBannerView(activity, "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                isBannerShow = false;
                Log.w(TAG, "onNoAD: banner 广告错误"+adError.getErrorMsg()+"===="+adError.getErrorCode() );
            }

            @Override
            public void onADReceive() {
                //广告请求成功
            }

            @Override
            public void onADExposure() {
                //广告曝光
            }

            @Override
            public void onADClosed() {
                removeBanner();
            }

            @Override
            public void onADClicked() {
                //广告点击
            }

            @Override
            public void onADLeftApplication() {
                //点击跳出游戏
            }

            @Override
            public void onADOpenOverlay() {
                //点击弹出蒙层
            }
            @Override
            public void onADCloseOverlay() {
                //点击关闭蒙层
            }
        });
        //轮番播放时间： 45秒
        this.bannerAd.setRefresh(45);
        this.bannerAd.loadAD();
    }

    //banner显示，底部居中
    public void showBanner() {
        if (bannerAd != null && !isBannerShow){
            // Detaching first keeps addView from failing because the view already has a parent
            // when showBanner runs again after removeBanner.
            bannerView.removeView(bannerAd);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            bannerView.addView(bannerAd, params);
            isBannerShow = true;
        }
    }

    //移除banner
    public void removeBanner() {
        if (bannerAd != null) {
            bannerView.removeView(bannerAd);
            isBannerShow = false;
        }
    }


    //插屏广告
    public void showInterstitialAd(final Activity activity){
        // Blocks a second request while one is on screen; nothing is set until onADReceive, so two
        // calls before the first ad arrives both create a request.
        if (isInterstitialShow){
            return;
        }
        // The banner is taken down before the interstitial; nothing here puts it back after the
        // interstitial closes.
        removeBanner();
        this.interstitialAD = new UnifiedInterstitialAD(activity, "YOUR_INTERSTITIAL_POS_ID", new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Shown as soon as it is received; onRenderFail clears the flag again if the show
                // does not render.
                interstitialAD.show();
                isInterstitialShow = true;
            }

            @Override
            public void onVideoCached() {
                //暂不处理
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.w(TAG, "onNoAD: 插屏广告错误"+adError.getErrorMsg()+"===="+adError.getErrorCode() );
                isInterstitialShow = false;
            }

            @Override
            public void onADOpened() {
                //暂不处理
            }

            @Override
            public void onADExposure() {
                //暂不处理
            }

            @Override
            public void onADClicked() {
                //暂不处理
            }

            @Override
            public void onADLeftApplication() {
                //暂不处理
            }

            @Override
            public void onADClosed() {
                interstitialAD.close();
                isInterstitialShow = false;
            }

            @Override
            public void onRenderSuccess() {
                //暂不处理
            }

            @Override
            public void onRenderFail() {
                isInterstitialShow = false;
            }
        });
        this.interstitialAD.loadAD();
    }



    //加载激励视频广告
    public void loadRewardVideo(final Activity activity){
        isRewardVideoReady = false;
        this.rewardVideoAD = new RewardVideoAD(activity, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                //暂不处理
            }

            @Override
            public void onVideoCached() {
                isRewardVideoReady = true;
            }

            @Override
            public void onADShow() {
                //暂不处理
            }

            @Override
            public void onReward(Map<String, Object> resultMap) {
                // "0" tells the game the reward was earned; it always comes before onADClose,
                // which then sends "1".
                LayaSDK.getInstance().callBackToLaya("LayaToSDK","0");
            }

            @Override
            public void onADExpose() {
                //暂不处理
            }

            @Override
            public void onADClick() {
                //暂不处理
            }

            @Override
            public void onVideoComplete() {
                //暂不处理
            }

            @Override
            public void onADClose() {
                // "1" is also sent on error, so the game gets the same code for close and failure
                // and must wait for "0" to grant anything.
                LayaSDK.getInstance().callBackToLaya("LayaToSDK","1");
                loadRewardVideo(activity);
            }

            @Override
            public void onError(AdError adError) {
                Log.w(TAG, "onError: 激励视频失败"+adError.getErrorMsg()+"===="+adError.getErrorCode() );
                Toast.makeText(activity,"激励视频拉取失败，请再试一次",Toast.LENGTH_SHORT).show();
                LayaSDK.getInstance().callBackToLaya("LayaToSDK","1");
                // A cached video that fails to play is replaced; a failed load is not retried here.
                if (isRewardVideoReady) {
                    loadRewardVideo(activity);
                }
            }
        });
        this.rewardVideoAD.loadAD();
    }


    //播放激励视频
    public void showRewardVideo(){
        if (rewardVideoAD != null && isRewardVideoReady){
            rewardVideoAD.showAD();
        }
    }


    /**
     * Called from MainActivity.onDestroy; the rewarded video has no destroy call here.
     */
    public void destroy(){
        if (this.bannerAd != null){
            this.bannerAd.destroy();
            isBannerShow = false;
        }
        if (interstitialAD != null){
            this.interstitialAD.destroy();
            isInterstitialShow = false;
        }
    }
}
