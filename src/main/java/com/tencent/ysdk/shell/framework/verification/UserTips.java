package com.tencent.ysdk.shell.framework.verification;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 给接入开发者的提示：一行日志加一个 toast
 */
public class UserTips {
    private static final String TAG = "YSDK_TIPS";

    /**
     * Logs at once on the calling thread. The toast is posted to the main looper, so any thread
     * may call this and the toast shows later.
     */
    private static void show(final String tip) {
        Logger.w(TAG, tip);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reads the application context when the runnable runs, not when show is called.
                Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), tip, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showQQModuleNotGoodTips() {
        show("QQ module not loaded: QQ_APP_ID is empty in ysdkconf.ini");
    }

    public static void showWXModuleNotGoodTips() {
        show("WX module not loaded: WX_APP_ID is empty in ysdkconf.ini");
    }

    public static void showPayModuleNotGoodTips() {
        show("Pay module not loaded: OFFER_ID is empty in ysdkconf.ini");
    }

    public static void showStartSelfCheck() {
        show("YSDK self check start, see log tag YSDK_SELF_CHECK");
    }

    public static void showEndSelfCheck() {
        show("YSDK self check end");
    }

    public static void showBeaconErrorTips() {
        show("Beacon report is on: make sure its native libraries are packaged");
    }

    public static void showBeaconSoSelfCheck(String soName) {
        show("Missing native library: " + soName);
    }
}
