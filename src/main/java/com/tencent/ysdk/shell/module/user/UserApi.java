package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录记录的读取入口，以及内部模块的登录监听（每个监听类只保留最后设置的一个）
 */
public class UserApi {

    private static volatile UserApi instance;
    /**
     * Keyed by listener class, so a second listener of the same class replaces the first.
     * LinkedHashMap keeps the first registration's place in notification order.
     */
    private static final Map<Class<?>, UserInnerLoginListener> sInnerListeners = new LinkedHashMap<>();

    private UserModule userModule;

    private UserApi() {
    }

    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    /**
     * 当前登录记录（失败的登录也记下其 flag）；登录前、登出后（或用户模块未加载）为 ret 1、flag -1 的空记录
     */
    public UserLoginRet getLoginRecord() {
        UserModule module = getOrLoadUserModule();
        // Returns a fresh empty record, never null, when the user module is not loaded.
        return module != null ? module.getLoginRecord() : new UserLoginRet();
    }

    /**
     * 把当前登录记录拷贝到 ret
     */
    public void getLoginRecord(UserLoginRet ret) {
        UserLoginRet record = getLoginRecord();
        ret.ret = record.ret;
        ret.flag = record.flag;
        ret.msg = record.msg;
        ret.open_id = record.open_id;
        ret.platform = record.platform;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.setAccessToken(record.getAccessToken());
        ret.setPayToken(record.getPayToken());
        ret.setRegChannel(record.getRegChannel());
        ret.setLoginType(record.getLoginType());
    }

    public static void setUserInnerLoginListener(UserInnerLoginListener listener) {
        synchronized (sInnerListeners) {
            // A null listener throws NullPointerException at getClass().
            sInnerListeners.put(listener.getClass(), listener);
        }
    }

    public static void notifyUserInnerLoginListeners(UserLoginRet ret) {
        List<UserInnerLoginListener> listeners;
        synchronized (sInnerListeners) {
            // The listeners are copied under the lock and called outside it. A listener may
            // therefore register others without deadlock, and those take part from the next
            // notification.
            listeners = new ArrayList<>(sInnerListeners.values());
        }
        for (UserInnerLoginListener listener : listeners) {
            listener.OnLoginNotify(ret);
        }
    }

    private UserModule getOrLoadUserModule() {
        // Caches only a successful lookup, so a user module loaded later is still found.
        if (userModule == null) {
            Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER);
            if (module instanceof UserModule) {
                userModule = (UserModule) module;
            }
        }
        return userModule;
    }
}
