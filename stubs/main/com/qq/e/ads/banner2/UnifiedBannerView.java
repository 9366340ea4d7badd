// Stand-in for the ad service's banner: an empty view; loadAD answers on the main thread with
// onADReceive, or onNoAD when the ad service was not set up for this app.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * setRefresh ignores its interval here; the ad service's banner auto-refreshes by it.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        Log.d("AdService", "banner loadAD");
        final boolean ok = GDTAdSdk.isInitFor(getContext());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) {
                listener.onADReceive();
            } else {
                listener.onNoAD(new AdError(2001, "ad service not initialised"));
            }
        });
    }

    public void destroy() {
        Log.d("AdService", "banner destroy");
    }
}
