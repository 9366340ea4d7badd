/*
 * Runs the floating game-assistant icon as the module named "icon". When the config switch is on,
 * init reads the version from config, builds two Handlers on YSDKSystem loopers, and hooks login
 * notifications and activity lifecycle callbacks. A good login posts a message to the background
 * handler, which sends a GetMenuRequest authenticated from the login record. A good answer (ret 0)
 * fills the shared FloatMenu singleton and refreshes the red point. On the first good answer it
 * also posts the icon URL to the UI handler, which queues a floating-window command. Removal goes
 * through the UI handler, closes all views and clears mIconHasStart, so a later answer shows the
 * icon again.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.floatingwindow.AbstractFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.IconInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.MenuItem;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuRequest;
import com.tencent.ysdk.shell.module.icon.impl.request.GetMenuResponse;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconModule extends Module implements IconInterface {

    /**
     * 游戏工具调试使用的TAG
     */
    public final static String TAG = "YSDK ICON";
    /**
     * 游戏工具默认版本
     */
    private static final String ICON_DEFAULT_VERSION = "YSDK_2";
    private static final int MSG_ICON_GET_SETTINGS = 1;
    private static final int MSG_ICON_SHOW_ICON = 2;
    private static final int MSG_ICON_REMOVE_ICON = 3;
    /**
     * Both handlers are created only by init with the switch on. The methods that post to them
     * rely on init having run that way first.
     */
    private Handler mUiHandler = null;
    private Handler mBgHandler = null;
    /**
     * Set by the first good menu answer and cleared by removal or onDestroy. It stops later
     * answers from showing the icon again, and it decides whether a failed login removes the icon.
     */
    private boolean mIconHasStart = false;
    /**
     * Empty until init reads it from config. getIconVersion returns it, and IconModuleStat adds it
     * to every icon report.
     */
    private String mIconVersion = "";

    public IconModule() {
        name = "icon";
    }

    public void init() {
        super.init();
        // Each public entry checks this same switch again rather than relying on the result seen
        // here.
        if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
        	mIconVersion = Config.readConfig("YSDK_ICON_VERSION", ICON_DEFAULT_VERSION);
	        // The handler for showing and removing the icon gets looper index 0. The handler for
	        // the menu request gets index 1.
	        Looper looper = YSDKSystem.getInstance().getLooper(0);
	        mUiHandler = new HandlerInUI(looper);
	        Looper bglooper = YSDKSystem.getInstance().getLooper(1);
	        mBgHandler = new HandlerInBG(bglooper);
	        // After init, the login listener and the lifecycle callbacks (which receive this
	        // module) are what start the icon and keep it in step.
	        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
	        YSDKSystem.getInstance().getActivity().getApplication().registerActivityLifecycleCallbacks(new IconActivityLifecycle(this));
		} else {
			Logger.w(TAG, "icon is closed_init");
		}
    }

    /**
     * 在后台线程请求游戏助手菜单配置
     */
    public void createGameAssistant() {
    	if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
	        Logger.d(TAG, "createGameAssistant");
	        // Only posts a message. The request itself is built by createGameAssistantAsync on
	        // mBgHandler's looper, not on the caller's thread.
	        mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
		} else {
			Logger.w("createGameAssistant icon module is closed");
		}
    }
    
    public String getIconVersion() {
    	if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
	        Logger.d(TAG, "getIconVersion");
	        // When the switch is off, the result is an empty string, the same value IconApiImpl
	        // gives when the module is missing.
	        return mIconVersion;
		} else {
			Logger.w("createGameAssistant icon module is closed");
		}
    	return "";
    }

    public void notifyStateChange(String outputInfo, boolean needShowFlag) {
        Log.d(IconRedPointManager.TAG, "Icon notifyStateChange need Show RedPoint:" + needShowFlag);
        // First refreshes the red point in IconManager. It then passes the same tag and flag to
        // the immersiveIcon module, but only when that module is registered as an
        // ImmersiveIconModule; otherwise only the red point changes.
        IconManager.getInstance().updateIconViewRedPoint();
        Module immersiveIcon = ModuleManager.getInstance().getModuleByName("immersiveIcon");
        if (immersiveIcon instanceof ImmersiveIconModule) {
            ((ImmersiveIconModule) immersiveIcon).onIconStateChange(outputInfo, needShowFlag);
        }
    }
    
    public void showIconBubble(MsgItem item) {
    	 Logger.d(IconRedPointManager.TAG, "showIconBubble");
    	 IconManager.getInstance().showIconBubble(item);
    }
    
    private void createGameAssistantAsync() {

        GetMenuResponseHandle handle = new GetMenuResponseHandle();
        // The login record supplies the open id and the token. Its platform number picks both
        // which token is sent and the ePlatform value.
        UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();

        final String access_token;
        // The free-login platform authenticates the menu request with the pay token instead of the
        // access token.
        if (ePlatform.FreeLogin.val() == loginRet.platform) {
            access_token = loginRet.getPayToken();
        } else {
            access_token = loginRet.getAccessToken();
        }

        // The menu tag FloatMenu currently holds, which each good answer overwrites, goes back to
        // the server with the request.
        GetMenuRequest request = new GetMenuRequest(ePlatform.getEnum(loginRet.platform),
                loginRet.open_id, access_token, FloatMenu.getMenuInstance().getMenuTag(), handle);
        YSDKServer.getInstance().doRequest(request);
        
        // The request event is reported as soon as doRequest returns, before any answer is
        // handled.
        reportIconRequest();
    }

    private class GetMenuResponseHandle implements HttpResponseHandler<GetMenuResponse> {
        @Override
        public void onResponse(GetMenuResponse response) {
            Logger.d(TAG, response.toString());
            // Only ret 0 updates FloatMenu. Any other value keeps FloatMenu's earlier state and
            // shows nothing.
            if (0 == response.ret) {
                FloatMenu.getMenuInstance().setIconIsNew(response.iconIsNew);
                FloatMenu.getMenuInstance().setIconCanBeShowed(response.iconCanBeShowed);
                FloatMenu.getMenuInstance().setMsgNum(response.msg_num);
                FloatMenu.getMenuInstance().setMenuUrl(response.mMenuMsgUrl);
                FloatMenu.getMenuInstance().setMenuItems(response.mItems);
                FloatMenu.getMenuInstance().setMenuTag(response.mMenuTag);
                FloatMenu.getMenuInstance().parseFloatMenuData(response);
                // Checked after parseFloatMenuData, so an empty item list hides the icon whatever
                // the answer's iconCanBeShowed and the parsing set.
                if (0 == response.mItems.size()) {
                    FloatMenu.getMenuInstance().setIconCanBeShowed(false);
                }
                // Called on every good answer, so the red point follows each refresh even when the
                // icon is already up.
                notifyStateChange(response.mMenuTag, FloatMenu.getMenuInstance().getIconIsNew());
                // Applies to the first good answer only. Trace: login, then an answer, which shows
                // the icon and sets the flag to true. A second login and answer only refresh the
                // menu. After removal the flag is false again, and the next good answer shows the
                // icon.
                if (!mIconHasStart) {
                    showGameAssistant(response.mIconUrl);
                    showForcePopWindow(IconApiImpl.ALERT_SCENE_INIT);
                    mIconHasStart = true;
                }
            } else {
                Logger.d(TAG, "load icon get bad response, don't show icon");
            }
            // Reported after FloatMenu holds this answer, for failed answers too.
            reportIconResponse(response);
        }
    }

    private void reportIconRequest() {
        String event_action = "createGameAssistantAsync";
        IconModuleStat.reportIconEvent("YSDK_Icon_Request", 0, event_action, null, StatConstants.EventType.Default, "icon");
    }

    private void reportIconResponse(GetMenuResponse response) {
        String event_action = "reportGetMenuResponse";
        Map<String, String> params = new HashMap<String, String>();
        // A null answer sends just the error code, without the FloatMenu-based fields.
        if (null == response) {
            params.put("error_code", String.valueOf(StatInterface.ErrorCode.ICON_CONFIG_RESPONSE_NULL));
            IconModuleStat.reportIconEvent("YSDK_Icon_Request_Receive", 0, event_action, params, StatConstants.EventType.Default, "icon");
            return;
        }
        // is_tab_valid is read from FloatMenu, not from the answer. After a failed answer it
        // therefore describes the items kept from before, while tab_status lists the answer's own
        // items.
        List<MenuItem> items = FloatMenu.getMenuInstance().getMenuItems();
        boolean isTabValid = (null != items) && !items.isEmpty();
        // 图标是否可见
        params.put("icon_can_be_showed", !FloatMenu.getMenuInstance().isIconCanBeShowed()?"0":"1");
        // 标签是否有效
        params.put("is_tab_valid", isTabValid ? "1" : "0");
        // 请求有效
        params.put("request_status", String.valueOf(0));
        // 服务端返回码
        params.put("error_code", String.valueOf(response.ret));
        // 图标图片来源
        params.put("icon_source", String.valueOf(response.getIconPicSource()));
        // 返回Tab状态
        params.put("tab_status", MenuItem.SimpleMenuItem.printMenuItemList(response.mItems));

        IconModuleStat.reportIconEvent("YSDK_Icon_Request_Receive", 0, event_action, params, StatConstants.EventType.Default, "icon");
    }

    private void showGameAssistant(String iconUrl){
        Logger.d(TAG, "showGameAssistant");
        // The URL travels in message.obj to mUiHandler, whose handler passes it to
        // showGameAssistantAsync.
        Message message = new Message();
        message.what = MSG_ICON_SHOW_ICON;
        message.obj = iconUrl;
        mUiHandler.sendMessage(message);
    }

    private void showGameAssistantAsync(Object msg) {
        Logger.d(TAG, "showGameAssistantAsync " + (msg == null));
        try {
            // A null or non-string obj becomes an empty string, which is still passed on to
            // showIconWindow.
            final String url = (msg instanceof String) ? (String)msg : "";
            // The window is not opened directly here. It is opened through a command added to
            // FloatingWindowManager, whose executeWithTryCatch opens it.
            AbstractFloatingWindowCommand command = new AbstractFloatingWindowCommand(1) {
            	
            	@Override
            	protected void executeWithTryCatch() {
            		IconManager.getInstance().showIconWindow(url);
            	}
            	
            };
            FloatingWindowManager.getInstance().addCommand(command);
        } catch (Exception e) {
            // Only failures while building or adding the command end up here.
            Logger.e(TAG, e);
        }
    }

    public void showForcePopWindow(int alertNum) {
    }

    public void removeGameAssistant() {
    	if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
	        Logger.d(TAG, "removeGameAssistant");
	        // Like creation, removal is only posted here. removeGameAssistantAsync does the work
	        // on mUiHandler's looper.
	        mUiHandler.sendEmptyMessage(MSG_ICON_REMOVE_ICON);
		} else {
			Logger.w("createGameAssistant icon module is closed");
		}
    }

    private void removeGameAssistantAsync() {
        IconManager.getInstance().closeAllView();
        // Clearing the flag lets the next good menu answer show the icon again.
        mIconHasStart = false;
        Map<String, String> params = new HashMap<String, String>();
        // 图标图片来源
	    params.put("icon_source", String.valueOf(FloatMenu.getMenuInstance().getIconPicSource()));
        // Unlike onDestroy, this path reports the removal together with the icon picture source
        // held by FloatMenu.
        IconModuleStat.reportIconEvent(IconModuleStat.EVENT_ICON_REMOVE, 0, "removeGameAssistantAsync", params, StatConstants.EventType.Click, "icon");
    }

    public void onResume() {
    	if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
	        Logger.d(TAG, "onResume");
	        IconManager.getInstance().onResume();
		} else {
			Logger.w("onResume icon module is closed");
		}
    }

    public void onPause() {
    	if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
	        Logger.d(TAG, "onPause");
	        IconManager.getInstance().onPause();
		} else {
			Logger.w("onPause icon module is closed");
		}
    }

    public void onDestroy() {
    	if (Config.isSwitchEnabled("YSDK_ICON_SWITCH", true)) {
	        Logger.d(TAG, "onDestroy");
	        // Closes views and clears the start flag directly on the calling thread, with no
	        // message and no report, unlike removeGameAssistant.
	        IconManager.getInstance().closeAllView();
	        mIconHasStart = false;
		} else {
			Logger.w("onDestroy icon module is closed");
		}
    }

    /**
     * 监听用户状态，登录状态改变或登录后初始化/销毁游戏助手
     */
    private class UserInnerLoginListenerImp implements UserInnerLoginListener {
    	private String openid = null;
        @Override
        public void OnLoginNotify(UserLoginRet ret) {

            if (null != ret) {
                // The icon is started only when ret and flag are both 0 and the login type is 0 or
                // 1. Any other result with ret or flag non-zero removes the icon, and only if it
                // was started.
                if (0 == ret.ret && 0 == ret.flag) {
                    if (0 == ret.getLoginType() || 1 == ret.getLoginType()) {
                        openid = ret.open_id;
                        // Every such notification requests the menu again. An icon that is already
                        // up is only refreshed, because mIconHasStart blocks a second show.
                        createGameAssistant();
                    }
                } else {
                    if (mIconHasStart) {
                        removeGameAssistant();
                    } 
                }
            }
        }
    }

    private class HandlerInUI extends Handler {

        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case MSG_ICON_SHOW_ICON:
                    showGameAssistantAsync(msg.obj);
                    break;

                case MSG_ICON_REMOVE_ICON:
                    removeGameAssistantAsync();
                    break;

                default:
                    break;
            }
        }
    }

    private class HandlerInBG extends Handler
    {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the menu request runs on this looper. Any other message is dropped.
            switch (msg.what) {
                case MSG_ICON_GET_SETTINGS:
                    createGameAssistantAsync();
                    break;
                default:
                    break;
            }
        }
    }

}
