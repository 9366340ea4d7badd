// Stand-in for the ad service's reward video: loadAD answers on the main thread (load and
// cached, or onError when the ad service was not set up for this app); showAD plays a loaded ad
// through once (show, expose, reward, complete, close) and answers onError for an ad not loaded or
// already shown.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {

    private final Activity activity;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d("AdService", "reward video loadAD");
        final boolean ok = GDTAdSdk.isInitFor(activity);
        handler.post(() -> {
            if (ok) {
                loaded = true;
                listener.onADLoad();
                listener.onVideoCached();
            } else {
                listener.onError(new AdError(2001, "ad service not initialised"));
            }
        });
    }

    public void showAD() {
        Log.d("AdService", "reward video showAD");
        // Playback runs in one main-thread task here; the ad service spreads these callbacks over
        // the video.
        handler.post(() -> {
            if (!loaded) {
                listener.onError(new AdError(5002, "ad not loaded or already shown"));
                return;
            }
            loaded = false;
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(new HashMap<>());
            listener.onVideoComplete();
            listener.onADClose();
        });
    }
}
