package com.tencent.ysdk.shell.module.icon.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;

/**
 * 游戏 Activity 的 onResume/onPause/onDestroy 转给 IconModule，onResume/onPause 也暂停、恢复防沉迷游戏时长
 */
class IconActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private final IconModule mModule;

    IconActivityLifecycle(IconModule module) {
        mModule = module;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == YSDKSystem.getInstance().getActivity()) {
            mModule.onResume();
            AntiAddictionApi.getInstance().resetGameStartFromBackground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == YSDKSystem.getInstance().getActivity()) {
            mModule.onPause();
            AntiAddictionApi.getInstance().setGameBackground();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == YSDKSystem.getInstance().getActivity()) {
            mModule.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
