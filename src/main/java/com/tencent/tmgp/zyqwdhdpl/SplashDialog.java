package com.tencent.tmgp.zyqwdhdpl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 闪屏：全屏显示几秒后自动关闭
 */
public class SplashDialog {

    private static final long SPLASH_TIME = 3000;
    private final Activity activity;

    public SplashDialog(Activity activity) {
        this.activity = activity;
    }

    public void showSplash() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.splash_dialog);
        // The back key cannot close it, so only the timer below dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        // Runs after SPLASH_TIME ms (3 s) on the main thread. If the activity is finishing by
        // then, the dialog is left alone.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
        }, SPLASH_TIME);
    }
}
