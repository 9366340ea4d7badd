/*
 * Forwards the public immersive icon API to the module registered as "immersiveIcon" in
 * ModuleManager. getInstance returns one shared object. Each API call first asks
 * getOrLoadImmersiveIconInterface for the module; when none is found the call does nothing, or
 * returns "" for the version. The lookup result is kept in a field after the first success so
 * later calls skip ModuleManager, while a failed lookup is retried on the next call.
 */
package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.HashMap;

public class ImmersiveIconApiImpl implements IImmersiveIconApi {

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * object.
     */
    private volatile static ImmersiveIconApiImpl instance = null;
    /**
     * Null until a lookup finds a module of the right type; once set, nothing here clears it.
     */
    protected ImmersiveIconInterface immersiveIconInterface = null;

    private ImmersiveIconApiImpl() {
    }

    public static ImmersiveIconApiImpl getInstance() {
        if (instance == null) {
            synchronized (ImmersiveIconApiImpl.class) {
                if (instance == null) {
                    instance = new ImmersiveIconApiImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public String getIconVersion() {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            return iconInterface.getImmersiveIconVersion();
        } else {
            // Returned when no module is found, so callers get an empty string rather than null.
            return "";
        }
    }

    @Override
    public void performFeature(String module) {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            iconInterface.performImmersiveIconAction(module);
        }
    }

    @Override
    public void performFeature(String module, HashMap<String, String> data) {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            iconInterface.performImmersiveIconAction(module, data);
        }
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        ImmersiveIconInterface iconInterface = getOrLoadImmersiveIconInterface();
        if (iconInterface != null) {
            iconInterface.regOnStateChangeListener(listener);
        }
    }

    /**
     * Returns the cached module when set; otherwise it looks the module up by name and caches it
     * only if it implements ImmersiveIconInterface, so a missing module or one of another type
     * yields null.
     */
    private ImmersiveIconInterface getOrLoadImmersiveIconInterface() {
        if (immersiveIconInterface != null) {
            return immersiveIconInterface;
        } else {
            ModuleManager manager = ModuleManager.getInstance();
            if (manager != null) {
                Module module = manager.getModuleByName("immersiveIcon");
                if (module instanceof ImmersiveIconInterface) {
                    immersiveIconInterface = (ImmersiveIconInterface) module;
                }
            }
            return immersiveIconInterface;
        }

    }
}
