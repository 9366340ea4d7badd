package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.request.AntiAddictRequest;
import com.tencent.ysdk.shell.module.antiaddiction.impl.request.AntiAddictResponse;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 防沉迷模块: 登录判定与每5分钟一次的游戏时长查询由后台下发指令, 指令在主线程交给 AntiAddictListener
 */
public class AntiAddictModule extends Module implements AntiAddictionInterface {

    private static final String TAG = AntiAddictionApi.LOG_TAG;
    public static final String TASK_NAME = "AntiAddictGameTime";
    // 指令目标: 1 登录阶段, 2 游戏时长阶段
    private static final int TARGET_LOGIN = 1;
    private static final int TARGET_TIME = 2;

    private AntiAddictListener mListener;
    private AntiRegisterWindowCloseListener mWindowCloseListener;
    /**
     * volatile because the game-time response handler writes it and any thread may read it through
     * getGameDuration.
     */
    private volatile int mGameDuration;
    /**
     * volatile because the start, end, background and foreground calls all read it.
     */
    private volatile boolean mGameStarted;
    private boolean mVisitorState;
    private boolean mLogEnable;
    private final BaseTask mGameTimeTask = new GameTimeTask();

    public AntiAddictModule() {
        name = ModuleManager.YSDK_MODULE_NAME_ANTI_ADDICTION;
    }

    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject userInfo, JSONObject other,
                                                final LoginAntiAddictCallBack callBack, boolean isGuest) {
        JSONObject body = new JSONObject();
        // A JSONException is only logged. The request still goes out with the fields put so far.
        try {
            body.put("user_info", userInfo);
            body.put("other", other);
            body.put("is_guest", isGuest);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        YSDKServer.getInstance().doRequest(new AntiAddictRequest("/anti/login_rules", body,
                new HttpResponseHandler<AntiAddictResponse>() {
                    @Override
                    public void onResponse(AntiAddictResponse response) {
                        AntiAddictRet ret = handOn(TARGET_LOGIN, response);
                        if (callBack != null) {
                            callBack.onResult(ret);
                        }
                    }
                }));
        // Always true. The result comes later through callBack, which may be null, as in
        // visitorLogin.
        return true;
    }

    /**
     * 后台失败与每条指令都交给监听; 返回最后一条(无指令时只带 ret/msg)
     */
    private AntiAddictRet handOn(int target, AntiAddictResponse response) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.ret = response.ret;
        ret.msg = response.msg;
        // A server failure reaches the listener even with no instructions. After that, each
        // instruction is sent too.
        if (response.ret != 0) {
            antiAddictionInstruct(target, ret);
        }
        // Each instruction replaces ret but keeps response.msg, so the last instruction is
        // returned. instructions must not be null.
        for (SingleInstructionModel model : response.instructions) {
            ret = new AntiAddictRet(model, response.msg);
            antiAddictionInstruct(target, ret);
        }
        return ret;
    }

    @Override
    public void antiAddictionInstruct(final int code, final AntiAddictRet ret) {
        // Logged on the calling thread before the post.
        printLogInDebug("instruct " + code + " ret=" + ret.ret + " type=" + ret.type + " " + ret.ruleFamily);
        // Runs on the main thread. mListener is read when the runnable runs, so a listener set
        // after the post still receives it.
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (code == TARGET_LOGIN) {
                    mListener.onLoginLimitNotify(ret);
                } else if (code == TARGET_TIME) {
                    mListener.onTimeLimitNotify(ret);
                }
            }
        }, 0);
    }

    @Override
    public boolean setGameStart() {
        // The flag is set whatever addTask returns.
        mGameStarted = true;
        // True only when addTask returns 0.
        return TaskManager.getInstance().addTask(mGameTimeTask) == 0;
    }

    @Override
    public boolean setGameEnd() {
        // Clearing the flag stops the background and foreground calls from touching the task.
        mGameStarted = false;
        return TaskManager.getInstance().removeTask(TASK_NAME);
    }

    @Override
    public void setGameBackground() {
        if (mGameStarted) {
            // Removes the task but keeps mGameStarted, so resetGameStartFromBackground adds it
            // back.
            TaskManager.getInstance().removeTask(TASK_NAME);
        }
    }

    @Override
    public void resetGameStartFromBackground() {
        if (mGameStarted) {
            // The addTask result is ignored here.
            TaskManager.getInstance().addTask(mGameTimeTask);
        }
    }

    @Override
    public int getGameDuration() {
        return mGameDuration;
    }

    @Override
    public void reportExecute(AntiAddictRet ret, long millis) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", ret.type);
            body.put("modal", ret.modal);
            body.put("ruleFamily", ret.ruleFamily);
            body.put("execute_time", millis);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        // With no handler, the outcome of the report is never seen.
        YSDKServer.getInstance().doRequest(new AntiAddictRequest("/anti/report_execute", body, null));
    }

    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        mListener = listener;
    }

    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        mWindowCloseListener = listener;
    }

    @Override
    public void onRegisterWindowClose() {
        if (mWindowCloseListener != null) {
            mWindowCloseListener.onWindowClose();
        }
    }

    @Override
    public void registerRealName() {
        // The WebView and Dialog are built on the main thread with the current activity.
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = YSDKSystem.getInstance().getActivity();
                WebView webView = new WebView(activity);
                webView.loadUrl(YSDKSystem.getInstance().getDomain() + "/anti/real_name");
                Dialog dialog = new Dialog(activity);
                dialog.setTitle("实名注册");
                dialog.setContentView(webView);
                // Any dismissal, whether by back, outside touch or code, reports the window closed
                // through onRegisterWindowClose.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        onRegisterWindowClose();
                    }
                });
                dialog.show();
            }
        }, 0);
    }

    @Override
    public void queryCertification(final QueryCertificationCallback callBack) {
        YSDKServer.getInstance().doRequest(new AntiAddictRequest("/anti/query_certification", new JSONObject(),
                new HttpResponseHandler<AntiAddictResponse>() {
                    @Override
                    public void onResponse(final AntiAddictResponse response) {
                        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // callBack must not be null. It runs on the main thread with the
                                // raw response fields.
                                callBack.onResult(response.ret, response.msg, response.isRealName);
                            }
                        }, 0);
                    }
                }));
    }

    @Override
    public boolean isVisitorState() {
        return mVisitorState;
    }

    @Override
    public void setVisitorState(boolean state) {
        mVisitorState = state;
    }

    @Override
    public void visitorLogin() {
        // Set before the request, so the next game-time query sends is_visitor true.
        setVisitorState(true);
        // No callBack is given, so the result reaches only the listener.
        checkAntiAddictionLoginRules(new JSONObject(), null, null, true);
    }

    @Override
    public void setLogEnable(boolean isEnable) {
        mLogEnable = isEnable;
    }

    @Override
    public void printLogInDebug(String logStr) {
        if (mLogEnable) {
            Logger.d(TAG, logStr);
        }
    }

    /**
     * 游戏时长任务: TaskManager 每分钟一拍, 每5分钟向后台查询游戏时长与时长指令
     */
    private class GameTimeTask extends BaseTask {

        @Override
        public String getTaskName() {
            return TASK_NAME;
        }

        @Override
        public int getMyInterval() {
            return 4;
        }

        @Override
        public void run() {
            JSONObject body = new JSONObject();
            try {
                // The flag is read on every run, so a change applies from the next query.
                body.put("is_visitor", mVisitorState);
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
            YSDKServer.getInstance().doRequest(new AntiAddictRequest("/anti/game_time", body,
                    new HttpResponseHandler<AntiAddictResponse>() {
                        @Override
                        public void onResponse(AntiAddictResponse response) {
                            // Only a successful response updates the duration, and a failure keeps
                            // the last value. Instructions are handed on either way.
                            if (response.ret == 0) {
                                mGameDuration = response.gameDuration;
                            }
                            handOn(TARGET_TIME, response);
                        }
                    }));
        }
    }
}
