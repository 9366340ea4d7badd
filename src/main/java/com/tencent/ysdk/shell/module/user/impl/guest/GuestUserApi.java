/*
 * Lazily created singleton that forwards guest login, logout and listener calls to the module
 * named "user_guest", looked up through ModuleManager. The lookup result is cached on the first
 * success and reused from then on. login, logout and setUserListener all trigger the lookup, but
 * getLoginRecord uses only the cached module. When no module is found, calls are logged and
 * dropped.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

public class GuestUserApi {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static GuestUserApi instance;
    private UserInnerInterface userInnerInterfaceImp;

    private GuestUserApi() {

    }

    public static GuestUserApi getInstance() {

        if (null == instance) {

            synchronized (GuestUserApi.class) {

                // Checked again under the lock so two threads racing past the first check create
                // only one instance.
                if (null == instance) {
                    instance = new GuestUserApi();
                }
            }
        }
        return instance;
    }

    public void login() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {

            userInnerInterface.login();
        } else {

            // Without the module the call is only logged; no callback or error reaches the caller.
            Logger.e("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    public void logout() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {

            userInnerInterface.logout();
        } else {

            Logger.e("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public UserLoginRet getLoginRecord() {
        UserLoginRet ret;
        // Does not trigger the lookup, so before any other call has loaded the module this falls
        // back to a record with ret 1 and flag 1005.
        if (userInnerInterfaceImp != null) {

            ret = userInnerInterfaceImp.getLoginRecord();
        } else {

            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
        }
        return ret;
    }

    public void setUserListener(UserListener listener) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {

            userInnerInterface.setUserListener(listener);
        } else {

            Logger.d("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (userInnerInterfaceImp != null) {
            return userInnerInterfaceImp;
        } else {
            ModuleManager moduleManager = ModuleManager.getInstance();
            if (moduleManager != null) {

                Module module = moduleManager.getModuleByName("user_guest");
                // instanceof is also false for a null result, so a missing module leaves the cache
                // null and the lookup is retried on the next call.
                if (module instanceof UserInnerInterface) {
                    // Once cached, ModuleManager is never consulted again for this instance.
                    userInnerInterfaceImp = (UserInnerInterface) module;
                }
            }
        }

        return userInnerInterfaceImp;
    }
}
