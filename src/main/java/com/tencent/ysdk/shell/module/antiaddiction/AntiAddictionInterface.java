package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * 防沉迷模块接口, AntiAddictionApi 经由它调用模块
 */
public interface AntiAddictionInterface {

    /**
     * In AntiAddictModule this returns once the request is sent, and the result comes later
     * through callBack.
     */
    boolean checkAntiAddictionLoginRules(JSONObject userInfo, JSONObject other,
                                         LoginAntiAddictCallBack callBack, boolean isGuest);

    void onRegisterWindowClose();

    boolean setGameStart();

    boolean setGameEnd();

    void reportExecute(AntiAddictRet ret, long millis);

    void setAntiAddictionListener(AntiAddictListener listener);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

    void resetGameStartFromBackground();

    void setGameBackground();

    void setLogEnable(boolean isEnable);

    boolean isVisitorState();

    void setVisitorState(boolean state);

    void visitorLogin();

    void registerRealName();

    void queryCertification(QueryCertificationCallback callBack);

    /**
     * In AntiAddictModule this is the last duration the server reported successfully.
     */
    int getGameDuration();

    void printLogInDebug(String logStr);

    /**
     * code picks the listener callback: 1 for login, 2 for game time. Other values reach no
     * callback.
     */
    void antiAddictionInstruct(int code, AntiAddictRet ret);
}
