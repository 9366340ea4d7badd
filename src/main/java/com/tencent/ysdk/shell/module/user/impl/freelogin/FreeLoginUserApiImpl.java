package com.tencent.ysdk.shell.module.user.impl.freelogin;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 云游戏宿主的入口：带登录信息、登录方式与支付票据调用 freeLogin
 */
public class FreeLoginUserApiImpl {

    private static volatile FreeLoginUserApiImpl instance;
    /**
     * Set on every freeLogin call, even when the module is missing. The response handler reads
     * them back later.
     */
    private String mLoginMode = "";
    private String mPayToken = "";

    private FreeLoginUserApiImpl() {
    }

    public static FreeLoginUserApiImpl getInstance() {
        if (instance == null) {
            synchronized (FreeLoginUserApiImpl.class) {
                if (instance == null) {
                    instance = new FreeLoginUserApiImpl();
                }
            }
        }
        return instance;
    }

    public void freeLogin(String loginInfo, String loginMode, String payToken) {
        // These are stored before the request starts so the response uses this call's values. A
        // second call made before the response arrives overwrites them.
        mLoginMode = loginMode;
        mPayToken = payToken;
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_FREE_LOGIN);
        if (module instanceof FreeLoginUserModule) {
            ((FreeLoginUserModule) module).login(loginInfo);
        } else {
            Logger.e("YSDK_FREE_LOGIN", CommonUtils.getCommonNotifyMsg("freeLogin"));
        }
    }

    public String getOfferId() {
        return YSDKSystem.getInstance().getOfferId();
    }

    public String getLoginMode() {
        return mLoginMode;
    }

    public String getPayToken() {
        return mPayToken;
    }
}
