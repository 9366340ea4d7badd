// Stand-in for the ad service's interstitial: loadAD answers on the main thread (receive and
// cached, or onNoAD when the ad service was not set up for this app); show opens, exposes and
// renders it, and the viewer closes it SHOW_TIME ms later.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private static final long SHOW_TIME = 5000;
    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        Log.d("AdService", "interstitial loadAD");
        final boolean ok = GDTAdSdk.isInitFor(activity);
        handler.post(() -> {
            if (ok) {
                listener.onADReceive();
                listener.onVideoCached();
            } else {
                listener.onNoAD(new AdError(2001, "ad service not initialised"));
            }
        });
    }

    public void show() {
        Log.d("AdService", "interstitial show");
        handler.post(() -> {
            listener.onADOpened();
            listener.onADExposure();
            listener.onRenderSuccess();
        });
        // Closes itself SHOW_TIME ms after show; the ad service's interstitial waits for the user
        // instead.
        handler.postDelayed(listener::onADClosed, SHOW_TIME);
    }

    public void close() {
        Log.d("AdService", "interstitial close");
    }

    public void destroy() {
        Log.d("AdService", "interstitial destroy");
    }
}
