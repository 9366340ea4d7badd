package com.tencent.tmgp.zyqwdhdpl;

import android.app.Application;

import com.qq.e.comm.managers.GDTAdSdk;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The ad SDK is set up in the Application, before any activity builds ad objects.
        GDTAdSdk.init(this,"YOUR_GDT_APP_ID");
    }
}
