/*
 * Provides the debug panel: a LinearLayout inflated from a layout resource looked up by name and
 * shown in its own application-panel window. The constructor resolves every widget by resource
 * name and registers this object as the click listener of each and of the panel itself, so onClick
 * dispatches by comparing the clicked view with the stored fields. The buttons fall into three
 * groups: domain switch and clear, which only call DebugViewManager and show a long toast; copying
 * the debug info and removing the floating icon; and eight buttons that build simulated
 * anti-addiction instructions and hand them to AntiAddictionApi. showDebugConfigView refreshes the
 * text fields and then adds or updates the window, and closeDebugConfigView removes it.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugConfigView extends LinearLayout implements View.OnClickListener {

    /**
     * Context the panel was built with; used for every toast.
     */
    private Context mContext;
    private Button mCloseButton;
    private Button mChangeToFormalButton;
    private Button mChangeToTestButton;
    private Button mClearConfigButton;
    private TextView mInfoText;
    private Button mCopyButton;

    /**
     * A TextView used as a clickable control; it removes the floating icon.
     */
    private TextView mRemoveIconView;

    /**
     * Set only in showDebugConfigView, so it stays null until the panel has been shown once.
     */
    private WindowManager mWindowManager;

    private static final String TAG = "DebugConfigView";
    /**
     * Layout and id names are resolved at runtime through Res, so these strings must match the
     * resource names exactly as written.
     */
    private static final String UI_LAYOUT_DEBUG_CONFIG_VIEW = "com_tencent_ysdk_debug_config_view";

    private static final String UI_BUTTON_CLOSE = "com_tencent_ysdk_debug_config_close_button";
    private static final String UI_FORMAL_BUTTON = "com_tencent_ysdk_debug_config_formal_button";
    private static final String UI_TEST_BUTTON = "com_tencent_ysdk_debug_config_test_button";
    private static final String UI_TEXT_CURRENT_DOMAIN = "com_tencent_ysdk_debug_config_current_domain_text";
    private static final String UI_CLEAR_BUTTON = "com_tencent_ysdk_debug_config_clear_button";
    private static final String UI_INFO_TEXT = "com_tencent_ysdk_debug_config_info_text";
    private static final String UI_COPY_BUTTON = "com_tencent_ysdk_debug_config_copy_button";
    private static final String UI_REMOVE_BUTTON = "com_tencent_ysdk_debug_config_remove_icon";

    /**
     * Resource names for the login group; they must match the layout's ids character for
     * character.
     */
    private static final String UI_LOGINANTIADDICT_TIPS_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_tips_button";
    private static final String UI_LOGINANTIADDICT_LOGOUT_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_logout_halfhours_button";
    private static final String UI_LOGINANTIADDICT_OPENURL_ONE_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_openurl_one_button";
    private static final String UI_LOGINANTIADDICT_OPENURL_TWO_BUTTON = "com_tencent_ysdk_debug_loginantiaddictuon_openurl_two_button";

    private static final String UI_TIMEANTIADDICT_TIPS_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_tips_button";
    private static final String UI_TIMEANTIADDICT_LOGOUT_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_logout_button";
    private static final String UI_TIMEANTIADDICT_OPENURL_ONE_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_openurl_one_button";
    private static final String UI_TIMEANTIADDICT_OPENURL_TWO_BUTTON = "com_tencent_ysdk_debug_timeantiaddictuon_openyrl_two_button";

    /**
     * Login-group buttons; each sends its instruction with target 1.
     */
    private Button mLoginAntiaddictTipsButton;
    private Button mLoginAntiaddictLogoutButton;
    private Button mLoginAntiaddictOpenUrlOneButton;
    private Button mLoginAntiaddictOpenUrlTwoButton;

    /**
     * Time-group buttons; each sends its instruction with target 2.
     */
    private Button mTimeAntiaddictTipsButton;
    private Button mTimeAntiaddictLogoutButton;
    private Button mTimeAntiaddictOpenUrlOneButton;
    private Button mTimeAntiaddictOpenUrlTwoButton;

    public DebugConfigView(Context context) {
        super(context);
        this.mContext = context;
        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which is what lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(
                Res.layout(UI_LAYOUT_DEBUG_CONFIG_VIEW), this);

        // If an id is not present in the layout, findViewById returns null and the
        // setOnClickListener calls below fail with a NullPointerException.
        mCloseButton = findViewById(Res.id(UI_BUTTON_CLOSE));
        mChangeToFormalButton = findViewById(Res.id(UI_FORMAL_BUTTON));
        mChangeToTestButton = findViewById(Res.id(UI_TEST_BUTTON));
        mClearConfigButton = findViewById(Res.id(UI_CLEAR_BUTTON));
        mInfoText = findViewById(Res.id(UI_INFO_TEXT));
        mCopyButton = findViewById(Res.id(UI_COPY_BUTTON));
        mRemoveIconView = findViewById(Res.id(UI_REMOVE_BUTTON));

        mLoginAntiaddictTipsButton = findViewById(Res.id(UI_LOGINANTIADDICT_TIPS_BUTTON));
        mLoginAntiaddictLogoutButton = findViewById(Res.id(UI_LOGINANTIADDICT_LOGOUT_BUTTON));
        mLoginAntiaddictOpenUrlOneButton = findViewById(Res.id(UI_LOGINANTIADDICT_OPENURL_ONE_BUTTON));
        mLoginAntiaddictOpenUrlTwoButton = findViewById(Res.id(UI_LOGINANTIADDICT_OPENURL_TWO_BUTTON));

        mTimeAntiaddictTipsButton = findViewById(Res.id(UI_TIMEANTIADDICT_TIPS_BUTTON));
        mTimeAntiaddictLogoutButton = findViewById(Res.id(UI_TIMEANTIADDICT_LOGOUT_BUTTON));
        mTimeAntiaddictOpenUrlOneButton = findViewById(Res.id(UI_TIMEANTIADDICT_OPENURL_ONE_BUTTON));
        mTimeAntiaddictOpenUrlTwoButton = findViewById(Res.id(UI_TIMEANTIADDICT_OPENURL_TWO_BUTTON));

        // The panel itself is registered too; a click on its background matches no branch in
        // onClick and so does nothing.
        this.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mChangeToFormalButton.setOnClickListener(this);
        mChangeToTestButton.setOnClickListener(this);
        mClearConfigButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mRemoveIconView.setOnClickListener(this);

        mLoginAntiaddictTipsButton.setOnClickListener(this);
        mLoginAntiaddictLogoutButton.setOnClickListener(this);
        mLoginAntiaddictOpenUrlOneButton.setOnClickListener(this);
        mLoginAntiaddictOpenUrlTwoButton.setOnClickListener(this);

        mTimeAntiaddictTipsButton.setOnClickListener(this);
        mTimeAntiaddictLogoutButton.setOnClickListener(this);
        mTimeAntiaddictOpenUrlOneButton.setOnClickListener(this);
        mTimeAntiaddictOpenUrlTwoButton.setOnClickListener(this);

        this.setGravity(Gravity.START);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity, and each field is checked by one branch only, so the
        // order of the branches does not matter.
        if (v == mCloseButton) {
            closeDebugConfigView();
        } else if (v == mChangeToTestButton) {
            // Only the stored preference changes; the toast tells the user to restart the app for
            // it to take effect.
            DebugViewManager.getInstance().switchToTestDomain();
            Toast.makeText(mContext, "已切换至沙箱环境，重启应用生效", Toast.LENGTH_LONG).show();
        } else if (v == mChangeToFormalButton) {
            DebugViewManager.getInstance().switchToFormalDomain();
            Toast.makeText(mContext, "已切换至正式环境，重启应用生效", Toast.LENGTH_LONG).show();
        } else if (v == mClearConfigButton) {
            // After clearing, the toast says the configuration from ysdkconf applies again after a
            // restart.
            DebugViewManager.getInstance().clearConfig();
            Toast.makeText(mContext, "已清除环境配置，以ysdkconf中配置生效，重启应用生效", Toast.LENGTH_LONG).show();
        } else if (v == mCopyButton) {
            // Newlines are replaced with commas so the copied text is a single line, e.g.
            // "pkgName: x,appid: y,...".
            DebugViewManager.getInstance().setClipBoard(DebugViewManager.getInstance().getDebugInfo().replace("\n", ","));
            Toast.makeText(mContext, "已复制进剪切板", Toast.LENGTH_LONG).show();
        } else if (v == mRemoveIconView) {
            // Only the floating icon is removed; the panel stays open, and the toast notes that
            // the icon returns after a restart.
            DebugViewManager.getInstance().closeDebugIconView();
            Toast.makeText(mContext, "已移除调试页面的悬浮球，重启应用仍会展现", Toast.LENGTH_LONG).show();
        } else if (v == mLoginAntiaddictTipsButton) {
            String title = "登录-游戏温馨提示";
            // The duration is read from AntiAddictionApi each time the button is pressed, so
            // repeated clicks may show different values.
            String msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，为了您的健康着想，建议您适当休息，适度游戏。";
            int modal = 0;
            String ruleFamily = "xg_work_tip";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            // Login tips: type 1 with modal 0, the non-modal variant of this group.
            testAntiAddictionInstructSend(1, 1, title, msg, modal, ruleFamily, url);


        } else if (v == mLoginAntiaddictLogoutButton) {
            String title = "登录-游戏温馨提示";
            String msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在周五、周六、周日及法定节假日20时至21时进入游戏。";
            int modal = 1;
            String ruleFamily = "xg_work_noplay";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            // Login logout: type 2 with modal 1; both type and modal differ from the tips button.
            testAntiAddictionInstructSend(1, 2, title, msg, modal, ruleFamily, url);

        } else if (v == mLoginAntiaddictOpenUrlOneButton) {
            String title = "登录-游戏温馨提示";
            String msg = "登录时长OPENURl==1";
            int modal = 0;
            String ruleFamily = "xg_holiday_tip";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            // The two OpenUrl buttons both send type 3 and differ only in modal (0 here, 1 below),
            // message and ruleFamily.
            testAntiAddictionInstructSend(1, 3, title, msg, modal, ruleFamily, url);

        } else if (v == mLoginAntiaddictOpenUrlTwoButton) {
            String title = "登录-游戏温馨提示";
            String msg = "登录时长OPENURl != 1";
            int modal = 1;
            String ruleFamily = "xg_holiday_noplay";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            testAntiAddictionInstructSend(1, 3, title, msg, modal, ruleFamily, url);

        } else if (v == mTimeAntiaddictTipsButton) {
            // All four time-group buttons use the same ruleFamily and vary only type, modal and
            // message.
            String title = "时长-游戏温馨提示";
            String msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，为了您的健康着想，建议您适当休息，适度游戏。";
            int modal = 0;
            String ruleFamily = "xg_alltime_noplaytime";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            // Same type and modal as the login tips button, but target 2 routes it to the time
            // group.
            testAntiAddictionInstructSend(2, 1, title, msg, modal, ruleFamily, url);

        } else if (v == mTimeAntiaddictLogoutButton) {
            String title = "时长-游戏温馨提示";
            String msg = "您今天的游戏时长为" + getGameTime() + "秒(后台返回时长，每5分钟刷新一次)，根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略，由于您是未成年人，仅能在周五、周六、周日及法定节假日20时至21时进入游戏。";
            int modal = 1;
            String ruleFamily = "xg_alltime_noplaytime";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            testAntiAddictionInstructSend(2, 2, title, msg, modal, ruleFamily, url);

        } else if (v == mTimeAntiaddictOpenUrlOneButton) {
            String title = "时长-游戏温馨提示";
            String msg = "登录时长OPENURl==1";
            int modal = 0;
            String ruleFamily = "xg_alltime_noplaytime";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            // Type 3 with modal 0, paired with the next button's modal 1 to cover both OpenUrl
            // cases.
            testAntiAddictionInstructSend(2, 3, title, msg, modal, ruleFamily, url);

        } else if (v == mTimeAntiaddictOpenUrlTwoButton) {
            String title = "时长-游戏温馨提示";
            String msg = "登录时长OPENURl != 1";
            int modal = 1;
            String ruleFamily = "xg_alltime_noplaytime";
            String url = "https://jiazhang.qq.com///healthy///dist///faceRecognition///game_no.html?action_type=4\\u0026trace_id=HP1636619075WUBBRFGCGTNRTETCHS\\u0026authType=1203\\u0026action_expire_time=1636632000\\u0026regOpenId=EXAMPLEOPENID0000000000000000000\\u0026hpappid=YOUR_HP_APP_ID\\u0026adultType=1\\u0026limitStyle=\\u0026newStrategy=1\\";
            testAntiAddictionInstructSend(2, 3, title, msg, modal, ruleFamily, url);

        }
    }

    /**
     * Returns the duration exactly as AntiAddictionApi reports it, with no caching here.
     */
    private int getGameTime() {
        return AntiAddictionApi.getInstance().getGameDuration();
    }

    // Builds a fake anti-addiction instruction and hands it to the anti-addiction module
    private void testAntiAddictionInstructSend(int target, int type, String title, String msg, int modal, String ruleFamily, String url) {
        // The type, title, msg, modal, ruleFamily and url values become JSON keys read by
        // SingleInstructionModel; target is not put in the JSON but passed separately to
        // antiAddictionInstruct.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", type);
            jsonObject.put("title", title);
            jsonObject.put("msg", msg);
            jsonObject.put("modal", modal);
            jsonObject.put("ruleFamily", ruleFamily);
            jsonObject.put("url", url);
            SingleInstructionModel singleInstructionModel = new SingleInstructionModel(jsonObject);
            // An empty string is passed as the second AntiAddictRet argument.
            AntiAddictRet ret = new AntiAddictRet(singleInstructionModel, "");
            AntiAddictionApi.getInstance().antiAddictionInstruct(target, ret);
        } catch (JSONException e) {
            Logger.d(TAG, "模拟防沉迷指令下发异常");
            Logger.d(TAG, e.getLocalizedMessage());
        }
    }

    public void showDebugConfigView() {
        // The domain text view is looked up on every show instead of being kept in a field.
        TextView currentDomainText = findViewById(Res.id(UI_TEXT_CURRENT_DOMAIN));
        currentDomainText.setText(DebugViewManager.getInstance().getDomain());
        // Both texts are refreshed on each show, so they reflect the domain, login record and
        // duration at that moment.
        mInfoText.setText(DebugViewManager.getInstance().getDebugInfo());

        // This is the manager of the activity given to showDebugIconView, or of the current
        // activity if none was given.
        mWindowManager = DebugViewManager.getInstance().getWindowManager();
        // The window is an application panel, and both dimensions wrap the content.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        // Translucent format lets the window have transparent areas instead of an opaque
        // background.
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // No parent means the view is not yet in a window; adding an already added view again
        // would make WindowManager throw, so an open panel is only relaid out.
        if (this.getParent() == null) {
            mWindowManager.addView(this, layoutParams);
        } else {
            mWindowManager.updateViewLayout(this, layoutParams);
        }
    }

    public void closeDebugConfigView() {
        // The null check makes closing before the first show a no-op.
        if (null != mWindowManager) {
            mWindowManager.removeView(this);
        }
    }
}
