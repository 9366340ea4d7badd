/*
 * Forwards anti-addiction calls to the module registered under antiAddiction in ModuleManager.
 * getOrLoadAntiAddictionInterface looks the module up on first use and caches it in
 * antiAddictionImpl once found. When no implementation is available, the calls do nothing and
 * queries return fixed defaults: false for the boolean methods and -1 for getGameDuration.
 * antiAddictionInstruct reads the cached field directly, so it takes effect only after some other
 * method has resolved the implementation.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

public class AntiAddictionApi {

    public static final String LOG_TAG = "AntiAddiction";
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built object.
     */
    private static volatile AntiAddictionApi instance = null;

    /**
     * Stays null until ModuleManager yields a module implementing AntiAddictionInterface; once
     * set, it is never cleared.
     */
    private AntiAddictionInterface antiAddictionImpl = null;

    public static AntiAddictionApi getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionApi.class) {
                if (instance == null) {
                    instance = new AntiAddictionApi();
                }
            }
        }
        return instance;
    }

    /**
     * 登录防沉迷判定
     */
    public boolean checkAntiAddictionLoginRules(JSONObject userInfo,
                                                JSONObject other,
                                                LoginAntiAddictCallBack callBack,
                                                boolean isGuest) {
        boolean result;
        // If the module cannot be obtained, for instance because ModuleManager.init() has not run
        // yet, the result is false and the callback is never handed on.
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            result = antiAddictionInterface.checkAntiAddictionLoginRules(userInfo, other, callBack, isGuest);
        } else {
            Logger.d(LOG_TAG, "checkAntiAddictionLoginRules bad");
            result = false;
        }
        return result;
    }

    /**
     * 实名注册窗口关闭回调
     */
    public void onRegisterWindowClose() {
        // Unlike most of the forwarders below, this one logs when no implementation is available.
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.onRegisterWindowClose();
        } else {
            Logger.d(LOG_TAG, "onRegisterWindowClose bad");
        }
    }

    /**
     * 设置游戏进入时间
     */
    public boolean setGameStart() {
        // The result starts as false and is replaced only by the implementation's answer;
        // setGameEnd follows the same rule.
        boolean result = false;
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            result = antiAddictionInterface.setGameStart();
        }
        return result;
    }

    /**
     * 设置游戏结束时间
     */
    public boolean setGameEnd() {
        boolean result = false;
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            result = antiAddictionInterface.setGameEnd();
        }
        return result;
    }

    /**
     * 上报指令的执行情况及对应耗时
     */
    public void reportExecuteInstruction(final AntiAddictRet ret, final long millis ) {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.reportExecute(ret, millis);
        }
    }

    /**
     * 弹窗事件监听
     */
    public void setAntiAddictListener(AntiAddictListener debugListener) {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.setAntiAddictionListener(debugListener);
        }
    }

    /**
     * 实名注册窗口关闭监听
     */
    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener registerListener) {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.setRegisterWindowClose(registerListener);
        }
    }

    /**
     * 重置游戏开始时间
     */
    public void resetGameStartFromBackground() {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.resetGameStartFromBackground();
        }
    }

    /**
     * 游戏回退到后台
     */
    public void setGameBackground() {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.setGameBackground();
        }
    }

    /**
     * 设置是否记录防沉迷日志
     */
    public void setLogEnable(boolean isEnable) {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.setLogEnable(isEnable);
        }
    }

    /**
     * 获取当前是否是游客模式
     */
    public boolean isVisitorState() {
        // Without an implementation this reads as false regardless of any earlier setVisitorState
        // call, since that call was dropped as well.
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            return antiAddictionInterface.isVisitorState();
        }
        return false;
    }

    /**
     * 设置游客态
     */
    public void setVisitorState(boolean state) {
        // With no implementation the state is not recorded anywhere, so it is lost rather than
        // applied later.
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.setVisitorState(state);
        }

    }

    /**
     * 游客登录
     */
    public void visitorLogin() {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.visitorLogin();
        }
    }

    /**
     * 实名注册界面
     */
    public void registerRealName() {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.registerRealName();
        }
    }

    /**
     * 单独查询实名信息
     */
    public void queryCertification(QueryCertificationCallback callBack) {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.queryCertification(callBack);
        }
    }

    /**
     * 获取当前游戏耗时
     */
    public int getGameDuration() {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            return antiAddictionInterface.getGameDuration();
        }
        // -1 signals that no implementation was available to report a duration.
        return -1;
    }

    /**
     * 防沉迷调试输出
     */
    public void printLogInDebug(String logStr) {
        AntiAddictionInterface antiAddictionInterface = getOrLoadAntiAddictionInterface();
        if (antiAddictionInterface != null) {
            antiAddictionInterface.printLogInDebug(logStr);
        }
    }
    /**
     * 防沉迷指引接口
     */
    public void antiAddictionInstruct(int code, AntiAddictRet ret){
        // This uses the field rather than getOrLoadAntiAddictionInterface. Until another method of
        // this class has loaded the module, the instruction is silently dropped.
        if (antiAddictionImpl != null) {
            antiAddictionImpl.antiAddictionInstruct(code, ret);
        }
    }

    /**
     * 获取实现类接口，延迟加载
     */
    private AntiAddictionInterface getOrLoadAntiAddictionInterface() {
        // Only a non-null result is cached, so a failed lookup, such as one made before
        // ModuleManager.init(), is retried on the next call.
        if (null != antiAddictionImpl) {
            return antiAddictionImpl;
        }
        ModuleManager mgr = ModuleManager.getInstance();
        if (mgr != null) {
            // getModuleByName creates the module on its first request after init(); before init()
            // it returns null.
            Module module = mgr.getModuleByName(ModuleManager.YSDK_MODULE_NAME_ANTI_ADDICTION);
            // A module of another type leaves the field null, so every method falls back to its
            // default.
            if (module instanceof AntiAddictionInterface) {
                antiAddictionImpl = (AntiAddictionInterface) module;
            }
        }
        return antiAddictionImpl;
    }
}
