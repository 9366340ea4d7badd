package com.tencent.tmgp.zyqwdhdpl;

import Laya.LayaActivity;
import Laya.LayaSDK;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * 游戏入口Activity
 */

public class MainActivity extends LayaActivity {

    private static final String TAG = "MainActivity====";
    private Dialog dialog;
    private View loginView;
    private ImageView qqLogin,wxLogin;

    private String openid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login comes before any engine or ad setup; enterGame() only runs after a successful YSDK
        // login callback.
        TencentLogin();
    }



    private void TencentLogin(){
        YSDKApi.init(true);
        YSDKApi.setUserListener(userListener);
        YSDKApi.setAntiAddictListener(antiAddictListener);
        showLoginDialog();
    }


    private void showLoginDialog(){

        //判断是否已登录
        if (SdCard.getBoolean(this,"islogin")){
            return;
        }
        dialog = new Dialog(this, R.style.CustomerTheme);
        loginView = getLayoutInflater().inflate(R.layout.login_activity, null);
        qqLogin = loginView.findViewById(R.id.qqlogin);
        wxLogin = loginView.findViewById(R.id.wxlogin);
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDKApi.login(ePlatform.QQ);
                dialog.dismiss();
            }
        });
        wxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDKApi.login(ePlatform.WX);
                dialog.dismiss();
            }
        });
        dialog.setContentView(loginView);
        // Neither back nor an outside touch closes the dialog; it closes only once the user picks
        // QQ or WeChat.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


    }


    //登录成功进入游戏
    private void enterGame(){

        Log.w(TAG, "用户开始登录"+openid);
        // Engine, splash and ads start only with a non-empty openid; an empty id shows a toast and
        // leaves the game unstarted.
        if (openid != null && openid.length() > 0){
            LayaSDK.getInstance().init(this, Source.class);
            //闪屏
            new SplashDialog(MainActivity.this).showSplash();
            //初始化Laya引擎
            initEngine();
            //展示游戏视图
            AdManager.getInstance().setGameView((ViewGroup) getGameView());
            //加载激励视频
            AdManager.getInstance().loadRewardVideo(MainActivity.this);
            //加载banner
            AdManager.getInstance().loadBanner(MainActivity.this);
            Log.w(TAG, "现在进入游戏了...........");
        }else {
            Log.w(TAG, "openid为空");
            Toast.makeText(MainActivity.this,"登录失败，请重新再试",Toast.LENGTH_SHORT).show();
        }

    }

    private UserListener userListener = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            Log.w(TAG, "YSDK登录监听" + userLoginRet.toString());
            //登录回调
            openid = userLoginRet.open_id;
            switch (userLoginRet.flag){

                case 0:
                    //登录成功
                    Log.w(TAG, "OnLoginNotify: YSDK登录监听 ====== eFlag.Succ");
                    Log.w(TAG, "OnLoginNotify: openid length is "+(openid == null ? 0 : openid.length()) );
                    if (openid != null && openid.length() > 0){
                        //判断已登录状态,本地存入sd卡永久存储
                        SdCard.putBoolean(MainActivity.this,"islogin",true);
                        enterGame();
                        // The anti-addiction timer starts only after the game itself has begun.
                        YSDKApi.setAntiAddictGameStart();//防沉迷
                    }else {
                        SdCard.putBoolean(MainActivity.this,"islogin",false);
                        enterGame();
                        YSDKApi.logout();
                        showLoginDialog();
                    }
                    break;

                case 1001:
                    //Q取消授权
                    Log.w(TAG, "YSDK登录监听 ==== QQ 用户取消了授权");
                    Toast.makeText(MainActivity.this,"用户取消授权,请重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    // Logout, then show the dialog again so the user can retry.
                    showLoginDialog();
                    break;

                case 1004:
                    //手机未安装手Q，请在手机上安装手Q后重试
                    Log.w(TAG, "YSDK登录监听 ==== 手机未安装手Q，请安装后重试");
                    Toast.makeText(MainActivity.this,"手机未安装手Q，请安装后重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    showLoginDialog();
                    break;

                case 2000:
                    //手机未安装微信，请安装后重试
                    Log.w(TAG, "YSDK登录监听 ==== 手机未安装微信，请安装后重试");
                    Toast.makeText(MainActivity.this,"手机未安装微信，请安装后重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    showLoginDialog();
                    break;

                case 1005:
                    //手机手Q版本太低，请升级后重试
                    Log.w(TAG, "YSDK登录监听 ==== 手机手Q版本太低，请升级后重试");
                    Toast.makeText(MainActivity.this,"手机手Q版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    showLoginDialog();
                    break;


                case 2002:
                    //微信取消授权
                    Log.w(TAG, "YSDK登录监听 ==== WX 用户取消了授权");
                    Toast.makeText(MainActivity.this, "用户取消授权,请重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    showLoginDialog();
                    break;

                case 2003:
                    //微信拒绝授权
                    Log.w(TAG, "YSDK登录监听 ==== WX 用户拒绝了授权");
                    Toast.makeText(MainActivity.this, "用户取消授权,请重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    showLoginDialog();
                    break;

                case 2004:
                    //微信登录失败，请重试
                    Log.w(TAG, "YSDK登录监听 ==== WX 微信登录失败，请重试");
                    YSDKApi.logout();
                    showLoginDialog();
                    break;


                case 3101:
                    //您的账号没有进行实名认证，请实名认证后重试
                    Log.w(TAG, "YSDK登录监听 ==== 您的账号没有进行实名认证，请实名认证后重试");
                    Toast.makeText(MainActivity.this, "您的账号没有进行实名认证，请实名认证后重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    SdCard.putBoolean(MainActivity.this,"islogin",false);
                    showLoginDialog();
                    break;

                case 3103:
                    //您的账号没有进行实名认证，请实名认证后重试
                    Log.w(TAG, "YSDK登录监听 ==== 您的账号没有进行实名认证2，请实名认证后重试");
                    Toast.makeText(MainActivity.this, "您的账号还没有进行实名认证,请完成实名认证！", Toast.LENGTH_SHORT).show();
                    break;

                case 3100:
                    //您尚未登录或者之前的登录已过期，请重试
                    Toast.makeText(MainActivity.this, "您尚未登录或者之前的登录已过期，请重试", Toast.LENGTH_SHORT).show();
                    YSDKApi.logout();
                    SdCard.putBoolean(MainActivity.this,"islogin",false);
                    showLoginDialog();
                    break;
            
            }
        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {

        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            if (userRelationRet.persons != null) {
                // The result is unused; relations are read but not processed.
                userRelationRet.persons.size();
            }
        }
    };

    //防沉迷
    public static boolean mAntiAddictExecuteState;
    private AntiAddictListener antiAddictListener = new AntiAddictListener() {
        /**
         * 登录限制回调
         * @param antiAddictRet 返回码
         */
        @Override
        public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
            Log.w(TAG, "YSDK 防沉迷监听 ===  错误" + antiAddictRet.msg);
            // Only ret 0 carries an instruction to carry out; other values are just logged.
            if (antiAddictRet.ret == 0) {
                executeInstruction(antiAddictRet);
            }
        }

        /**
         * 游戏中防沉迷时间回调
         * @param antiAddictRet 参见AntiAddictRet
         */
        @Override
        public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
            if (antiAddictRet.ret == 0) {
                executeInstruction(antiAddictRet);
            }

        }
    };


    /**
     * @param antiAddictRet 防沉迷回调指令
     *                      modal： 对应防沉迷指令的退出类型
     *                      title： 对应弹窗的标题内容
     *                      content：对应弹窗的文本内容
     *                      url：对应type = 3时网页弹窗的地址
     */
    public void executeInstruction(AntiAddictRet antiAddictRet) {
        // Copied into a final local so the click listeners can read it after this call returns.
        final int modal = antiAddictRet.modal;
        switch (antiAddictRet.type) {
            case 1:
            case 2:
                    // The static flag allows only one dialog or web popup at a time; it clears
                    // when the user confirms or closes.
                    if (!mAntiAddictExecuteState) {
                        changeExecuteState(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(antiAddictRet.title);
                        builder.setMessage(antiAddictRet.content);
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Modal 1 is a forced exit: log out and end the process, so the
                                // flag reset below is never reached.
                                if (modal == 1) {
                                    YSDKApi.logout();
                                    SdCard.putBoolean(MainActivity.this,"islogin",false);
                                    System.exit(0);
                                }
                                changeExecuteState(false);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                        // Reported when the dialog is shown, not when the user confirms.
                        YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                    }
                break;
            case 3:
                if (!mAntiAddictExecuteState) {
                    changeExecuteState(true);
                    View contentView = View.inflate(this, R.layout.pop_window_web_layout, null);
                    PopupWindow popupWindow;
                    // Fills the screen on every density, so the close button stays on screen.
                    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    WebView webView = contentView.findViewById(R.id.pop_window_webview);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(antiAddictRet.url);
                    Button popWindowClose = contentView.findViewById(R.id.pop_window_close);
                    popupWindow.setTouchable(true);
                    popupWindow.setOutsideTouchable(false);
                    // A background drawable is set so the popup handles touches; outside touches
                    // still do not close it.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popWindowClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                                // Modal 1 is a forced exit here too, as for types 1 and 2.
                                YSDKApi.logout();
                                SdCard.putBoolean(MainActivity.this,"islogin",false);
                                System.exit(0);
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                }
                break;
            default:
                break;
        }
    }

    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to YSDK; QQ and WeChat login return through here.
        YSDKApi.onActivityResult(requestCode, resultCode, data);//app页面回调
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().destroy();
    }


}
