// Stand-in for the ad service's setup: init remembers the app it was called for; an ad built in
// any other app (init not called) is refused.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTAdSdk {

    private static Context appContext;

    public static void init(Context context, String appId) {
        Log.d("AdService", "init " + appId);
        appContext = context.getApplicationContext();
    }

    /** True when init was called for the app of this context. */
    public static boolean isInitFor(Context context) {
        return appContext != null && appContext == context.getApplicationContext();
    }
}
