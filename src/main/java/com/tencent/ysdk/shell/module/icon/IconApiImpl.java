/*
 * Forwards the icon calls of the public API to the module registered as "icon" in ModuleManager,
 * which is looked up on first use and cached once found. When no module implementing IconInterface
 * is registered, each call does nothing, and getIconVersion returns "". So callers can use this
 * singleton before the module exists without a null check.
 */
package com.tencent.ysdk.shell.module.icon;

import android.app.Activity;

import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 游戏工具模块接口实现类
 */
public class IconApiImpl implements IIconApi {

    // 提示场景类型 Initialization
    public static final int ALERT_SCENE_INIT = 1;
    // 提示场景类型 Existence
    public static final int ALERT_SCENE_EXIST = 2;
    /**
     * Marked volatile so that a thread seeing a non-null value in the unlocked first check also
     * sees a fully constructed object.
     */
    private volatile static IconApiImpl ourInstance = null;

    /**
     * Holds the cached icon module. It stays null until getOrLoadIconInterface finds a registered
     * module of the right type.
     */
    protected IconInterface iconInterface = null;

    private IconApiImpl() {

    }

    public static IconApiImpl getInstance() {
        // The outer check skips the class lock once the instance exists. The inner check, made
        // under the lock, stops two threads that both saw null from each creating an instance.
        if (null == ourInstance) {
            synchronized (IconApiImpl.class) {
                if (null == ourInstance) {
                    ourInstance = new IconApiImpl();
                }
            }
        }
        return ourInstance;
    }

    public void loadIcon() {
        IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
            try {
                // Exceptions from the module are printed and swallowed, so the caller's flow goes
                // on. hideIcon does the same.
                iconInterface.createGameAssistant();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void hideIcon() {
    	IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
            try {
            	iconInterface.removeGameAssistant();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	public void showIconBubble(MsgItem item) {
		IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
			iconInterface.showIconBubble(item);
        }
	}

    public void onResume(Activity activity) {
        IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
            iconInterface.onResume();
        }
    }

    public void onPause (Activity activity) {
        IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
            iconInterface.onPause();
        }
    }

    public void onDestroy (Activity activity) {
        IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
            iconInterface.onDestroy();
        }
    }

	public String getIconVersion() {
		IconInterface iconInterface = getOrLoadIconInterface();
		if (null != iconInterface) {
			return iconInterface.getIconVersion();
		}
        // Returns an empty string when no icon module is found. IconModuleStat puts this value
        // into every report as icon_version.
        return "";
	}

    private IconInterface getOrLoadIconInterface() {
        // A failed lookup is not cached, so each call retries until the module appears. Once the
        // field is set, nothing here clears it.
        if (null == iconInterface) {
            ModuleManager moduleManager = ModuleManager.getInstance();
            if (null != moduleManager) {
                Module iconModule = moduleManager.getModuleByName("icon");
                // instanceof is also false for a null result, so a missing module or one of
                // another type leaves the field null.
                if (iconModule instanceof IconInterface) {
                    iconInterface = (IconInterface)iconModule;
                }
            }
        }

        return iconInterface;
    }

	public void showPopView (int alertScene) {
		IconInterface iconInterface = getOrLoadIconInterface();
        if (null != iconInterface) {
            // The scene number is passed through unchanged. IconModule's own flow passes
            // ALERT_SCENE_INIT after its first good menu answer.
            iconInterface.showForcePopWindow(alertScene);
        }
	}
}
