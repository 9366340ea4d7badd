/*
 * Creates and caches the SDK's feature modules by string name. A static table maps each name to a
 * module class. init() marks the manager ready and builds a fixed set of modules at once;
 * getModuleByName returns a cached instance or, once init() has run, builds one on demand.
 * Building goes from loadModuleByName to loadModuleByClassName, which creates the class
 * reflectively, runs the module's init() and stores it in mModules under the requested name.
 * checkModuleIsNeeded can refuse the user_qq, user_wx and pay modules when their configuration is
 * empty, and checkModuleConfig runs the self-checks of whatever modules are loaded at that moment.
 */
package com.tencent.ysdk.shell.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.bugly.impl.BuglyModule;
import com.tencent.ysdk.shell.module.h5game.H5GameModule;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftModule;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxModule;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.stat.impl.StatModule;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import java.util.HashMap;
import java.util.Map;

public class ModuleManager {

    /**
     * These names are the keys of both name2ClassName and mModules. realName has no entry in the
     * class table, so requesting it loads nothing and getModuleByName returns null even after
     * init().
     */
    public static final String YSDK_MODULE_NAME_BUGLY = "bugly";
    public static final String YSDK_MODULE_NAME_STAT = "stat";
    public static final String YSDK_MODULE_NAME_ICON = "icon";
    public static final String YSDK_MODULE_NAME_IMMERSIVE_ICON = "immersiveIcon";
    public static final String YSDK_MODULE_NAME_LAUNCH_GIFT = "launchGift";
    public static final String YSDK_MODULE_NAME_MSGBOX = "msgBox";
    public static final String YSDK_MODULE_NAME_SHARE = "share";
    public static final String YSDK_MODULE_NAME_USER_QQ = "user_qq";
    public static final String YSDK_MODULE_NAME_USER_WX = "user_wx";
    public static final String YSDK_MODULE_NAME_USER_GUEST = "user_guest";
    public static final String YSDK_MODULE_NAME_FREE_LOGIN = "user_free_login";
    public static final String YSDK_MODULE_NAME_USER = "user";
    public static final String YSDK_MODULE_NAME_PAY = "pay";
    public static final String YSDK_MODULE_NAME_REAL_NAME = "realName";
    public static final String YSDK_MODULE_NAME_H5GAME = "h5game";
    public static final String YSDK_MODULE_NAME_ANTI_ADDICTION = "antiAddiction";
    public static final String YSDK_MODULE_NAME_REPORT = "report";

    private static final String LOG_TAG = "ModuleManager";
    /**
     * Single shared instance, created lazily; volatile so the double-checked locking in
     * getInstance publishes a fully constructed object to other threads.
     */
    private static volatile ModuleManager instance = null;
    /**
     * Filled once by the static initializer below; a name missing from this table can never be
     * loaded.
     */
    private static final HashMap<String, Class<?>> name2ClassName = new HashMap<>();
    /**
     * Set by init(). Until then getModuleByName loads nothing and returns only what is already in
     * mModules, which before init() means it returns null.
     */
    private boolean isModuleInit;

    static {
        name2ClassName.put(YSDK_MODULE_NAME_USER_QQ, QQUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER_WX, WXUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER_GUEST, GuestUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_FREE_LOGIN, FreeLoginUserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_USER, UserModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_STAT, StatModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_REPORT, HaboReportModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_BUGLY, BuglyModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_PAY, PayModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_ICON, IconModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_IMMERSIVE_ICON, ImmersiveIconModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_LAUNCH_GIFT, LaunchGiftModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_MSGBOX, MsgBoxModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_SHARE, ShareModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_H5GAME, H5GameModule.class);
        name2ClassName.put(YSDK_MODULE_NAME_ANTI_ADDICTION, AntiAddictModule.class);
    }

    /**
     * Loaded instances keyed by module name; an entry is added only after that module's init() has
     * returned normally.
     */
    private final HashMap<String, Module> mModules = new HashMap<>();

    private ModuleManager() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化ModuleManager
     */
    public void init() {
        // The flag is set first. The loads below do not read it, but getModuleByName loads lazily
        // only once it is true. Each loadModuleByName skips names already loaded, so a second
        // init() call creates no duplicates.
        isModuleInit = true;
        // 立即创建的模块
        loadModuleByName(YSDK_MODULE_NAME_STAT);
        loadModuleByName(YSDK_MODULE_NAME_MSGBOX);
        //登陆模块预加载
        loadModuleByName(YSDK_MODULE_NAME_USER_QQ);
        loadModuleByName(YSDK_MODULE_NAME_USER_WX);
        loadModuleByName(YSDK_MODULE_NAME_USER_GUEST);
        loadModuleByName(YSDK_MODULE_NAME_USER);
        //预加载支付
        loadModuleByName(YSDK_MODULE_NAME_PAY);
        //预加载其余模块
        loadModuleByName(YSDK_MODULE_NAME_IMMERSIVE_ICON);
        loadModuleByName(YSDK_MODULE_NAME_H5GAME);
        loadModuleByName(YSDK_MODULE_NAME_ICON);
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent newIntent) {
    }

    /**
     * 获得名字对应的模块
     *
     * @param name 模块名
     * @return 对应模块
     */
    public Module getModuleByName(String name) {
        // Cached lookup first; a null value is treated like a miss.
        Module ret = mModules.get(name);
        if (ret != null) {
            return ret;
        }
        if (!isModuleInit) {
            return null;
        }
        // The load may still add nothing: an unknown name, a refused user_qq, user_wx or pay
        // module, or a failed instantiation all leave the map unchanged. The second get then
        // returns null and the next call tries again. For example, with an empty QQ app id, every
        // getModuleByName("user_qq") repeats the check and shows the tip again.
        loadModuleByName(name);
        ret = mModules.get(name);
        return ret;
    }

    /**
     * 注册模块
     *
     * @param name   模块的名字,null则用默认名
     * @param module
     */
    private void registerModule(String name, Module module) {
        // The key is the explicit name if given, otherwise module.name; with both null the module
        // is dropped. The only caller passes a non-empty name, so the key is always the requested
        // name.
        if (module == null) {
            return;
        }
        if (module.name == null && name == null) {
            return;
        }
        String key = (name == null) ? module.name : name;
        mModules.put(key, module);
    }

    /**
     * 根据模块的名字加载模块
     *
     * @param name
     */
    private void loadModuleByName(String name) {
        Logger.d(LOG_TAG, "loadModuleByName " + name);
        // Null or empty names return at once, which also keeps checkModuleIsNeeded from calling
        // equals on null.
        if (TextUtils.isEmpty(name)) {
            // 模块名为空则直接返回
            return;
        }
        // Checking the value as well as the key lets an entry mapped to null count as absent.
        if (mModules.containsKey(name) && mModules.get(name) != null) {
            // 模块已经存在
            Logger.d(LOG_TAG, "moduleName is exist = " + name);
            return;
        }
        // A name not in the table yields null, which loadModuleByClassName treats as nothing to
        // load.
        Class<?> c = name2ClassName.get(name);
        //loadModule 会更新 mModules
        loadModuleByClassName(name, c);
    }

    /**
     * 根据模块的名字和类名加载/实例化模块，并将模块注册到modulemanager中
     *
     * @param name
     * @param c
     */
    private void loadModuleByClassName(String name, Class<?> c) {
        try {
            // The configuration check runs only for names that have a class.
            if (c != null && checkModuleIsNeeded(name)) {
                // Requires a public no-argument constructor; an unknown name has no class and
                // loads nothing.
                Object o = c.newInstance();
                if (o instanceof Module) {
                    Module m = (Module) o;
                    // init() runs before registration. An exception it throws propagates out of
                    // this method, because only the two reflective exceptions are caught, and the
                    // module is not stored.
                    m.init();
                    registerModule(name, m);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否需要根据模块名加载模块
     */
    private boolean checkModuleIsNeeded(String name) {
        // Only these three names are gated. Each is refused, after a tip is shown, when its
        // configuration value is empty; every other name passes. For example, an empty offer id
        // makes the check for pay return false, so the pay module is never created.
        if (name.equals(YSDK_MODULE_NAME_USER_QQ) && YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getQQAppId())) {
            UserTips.showQQModuleNotGoodTips();
            return false;
        }
        if (name.equals(YSDK_MODULE_NAME_USER_WX) && YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getWXAppId())) {
            UserTips.showWXModuleNotGoodTips();
            return false;
        }
        if (name.equals(YSDK_MODULE_NAME_PAY) && YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getOfferId())) {
            UserTips.showPayModuleNotGoodTips();
            return false;
        }
        return true;
    }

    /**
     * 检测模块的配置，仅在dev环境下进行自检
     */
    public void checkModuleConfig() {
        //先检测是否在dev环境
        if (YSDKSystem.getInstance().isDev()) {
            // Self-checks run only in the dev environment. The basic manifest and config checks
            // come first, then each loaded module's selfCheck in HashMap iteration order; modules
            // not yet loaded are not checked.
            try {
                UserTips.showStartSelfCheck();
                YSDKBasicSelfCheck.checkBasicInfo();
                for (Map.Entry<String, Module> entry : mModules.entrySet()) {
                    entry.getValue().selfCheck();
                }
                UserTips.showEndSelfCheck();
            } catch (Exception e) {
                // Any exception ends the pass early, skipping the remaining module checks and the
                // end tip.
                e.printStackTrace();
            }
        } else {
            Logger.d("YSDK is using release domain");
        }
    }
}
