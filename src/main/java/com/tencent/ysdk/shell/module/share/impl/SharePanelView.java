/*
 * Builds a full-screen translucent share panel and attaches it directly to the current activity's
 * WindowManager as a sub-panel window. The constructor inflates the layout and wires clicks.
 * Callers then optionally set the screenshot preview and whether the community entry shows,
 * register an OnShareClickListener, and call showSharePanel. A tap on an entry or on the
 * background notifies the listener where relevant and removes the window. The community entry's
 * icon is downloaded once on a worker thread, cached in a field and applied on the UI thread.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;

/**
 * 分享面板
 */
public class SharePanelView extends RelativeLayout implements View.OnClickListener {


    private Context mContext;
    private LinearLayout mContainer;
    /**
     * Entry views are located by resource name in initView; each also carries a top compound
     * drawable that reSizeIcon rescales.
     */
    private TextView mTvBbsShare,
            mTvWxShare,mTvWxTimeLineShare,mTvQQShare,mTvQZoneShare;
    private boolean isFromScreenCapture;
    private WindowManager mWindowManager;
    /**
     * Guards showSharePanel against adding the view twice; hideSharePanel clears it.
     */
    private boolean isShowed = false;
    private static final String UI_ID_VIEW_SCREENSHOT = "com_tencent_ysdk_screenshot";
    private static final String UI_ID_BBS_VIEW = "com_tencent_ysdk_bbs";
    private static final String UI_ID_WX_VIEW = "com_tencent_ysdk_wx";
    private static final String UI_ID_WXTimeLine_VIEW = "com_tencent_ysdk_wx_time_line";
    private static final String UI_ID_QQ_VIEW = "com_tencent_ysdk_qq";
    private static final String UI_ID_QZONE_VIEW = "com_tencent_ysdk_qzone";
    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_share_panel_view";
    private static final String UI_LAYOUT_VIEW_LAND = "com_tencent_ysdk_share_panel_view_land";

    private static final String UI_VIEW_CONTAINER = "com_tencent_ysdk_container";
    private OnShareClickListener listener;
    /**
     * Written by the download thread and read on the UI thread; once it is non-null, later shows
     * reuse it without another network request.
     */
    private Bitmap mIconCacheShareToBBS;

    public SharePanelView(Context context) {
        super(context);
        this.mContext = context;
        // initView must run before initClickEvent, because the click wiring dereferences the views
        // that initView finds.
        initView();
        initClickEvent();
    }

    public void setIsScreenCap(boolean isFromScreenCapture) {
        this.isFromScreenCapture = isFromScreenCapture;
        // Only visibility depends on this flag here: the community entry is shown for
        // screenshot-driven panels and gone otherwise.
        if (!isFromScreenCapture) {
            //只有从截屏进入时才显示社区入口
            mTvBbsShare.setVisibility(GONE);
        } else {
            //只有从截屏进入时才显示社区入口
            mTvBbsShare.setVisibility(VISIBLE);
        }
    }

    private void initView() {

        // The landscape layout is inflated whatever the current orientation. Views are then
        // resolved by name through Res, so an id absent from the layout would surface as a
        // NullPointerException in initClickEvent.
        LayoutInflater.from(mContext).inflate(Res.layout(UI_LAYOUT_VIEW_LAND), this);

        mContainer = findViewById(Res.id(UI_VIEW_CONTAINER));
        mTvBbsShare = findViewById(Res.id(UI_ID_BBS_VIEW));
        mTvWxShare = findViewById(Res.id(UI_ID_WX_VIEW));
        mTvWxTimeLineShare = findViewById(Res.id(UI_ID_WXTimeLine_VIEW));
        mTvQQShare = findViewById(Res.id(UI_ID_QQ_VIEW));
        mTvQZoneShare = findViewById(Res.id(UI_ID_QZONE_VIEW));
    }

    public void setScreenCap(Bitmap bitmap) {

        try {
            ImageView ivScreenShot = findViewById(Res.id(UI_ID_VIEW_SCREENSHOT));
            // A null or recycled bitmap leaves the preview untouched.
            if (bitmap != null && !bitmap.isRecycled()) {
                ivScreenShot.setImageBitmap(bitmap);
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                RelativeLayout.LayoutParams params = (LayoutParams) ivScreenShot
                        .getLayoutParams();
                // The preview is scaled down from the bitmap's own size. A 1080x1920 portrait
                // capture becomes 720x1280 (divided by 1.5), and a 1920x1080 landscape one becomes
                // 768x432 (divided by 2.5); the int casts truncate any fraction.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.height = (int) (h / 1.5);
                    params.width = (int) (w / 1.5);
                } else {
                    params.height = (int) (h / 2.5);
                    params.width = (int) (w / 2.5);
                }
                ivScreenShot.setLayoutParams(params);
            }
        } catch (Exception e) {
            // Any failure here, such as the preview view being absent or its params not being
            // RelativeLayout params, is printed, and the panel still works without a sized
            // preview.
            e.printStackTrace();
        }
    }

    private void initClickEvent() {
        mTvBbsShare.setOnClickListener(this);
        mTvWxShare.setOnClickListener(this);
        mTvWxTimeLineShare.setOnClickListener(this);
        mTvQQShare.setOnClickListener(this);
        mTvQZoneShare.setOnClickListener(this);
        // Listening on the panel itself makes taps on empty space close it; onClick handles this
        // through the v == this case.
        setOnClickListener(this);
    }

    public void regShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        //等于空，不再处理事件
        if (listener == null) {
            // Without a listener the click is ignored entirely and the panel stays open, because
            // this return also skips hideSharePanel.
            return;
        }
        // Views are matched by identity; a background tap matches none of them and reaches only
        // the hide step.
        if (v == mTvBbsShare) {
            listener.onShareBBS();
        }
        else if (v == mTvWxShare) {//微信分享
            listener.onShareWX();
        }
        else if (v == mTvWxTimeLineShare) {//微信朋友圈分享
            listener.onShareWX_Timeline();
        }
        else if (v == mTvQQShare ) {//分享到qq
            listener.onShareQQ();
        }
        else if ( v == mTvQZoneShare) {//空间分享
            listener.onShareQZone();
        }
        //不等于当前面板（空白处）才弹Toast
        if (v != this) {
            showToast();
        }
        // Hiding happens last, so the listener runs while the panel is still attached.
        hideSharePanel();//点击后隐藏面板
    }

    private void showToast() {
        Toast.makeText(mContext,
                "正在分享...",
                Toast.LENGTH_LONG).show();
    }

    public void showSharePanel() {
        // Repeated calls while the panel is shown return early, so a second addView is never
        // attempted.
        if (isShowed) {
            return;
        }
        mWindowManager = getWindowManager();
        WindowManager.LayoutParams para = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        para.width = WindowManager.LayoutParams.MATCH_PARENT;
        para.height = WindowManager.LayoutParams.MATCH_PARENT;
        para.format=PixelFormat.TRANSLUCENT;

        if (getParent() == null) {
            mWindowManager.addView(this, para);
        } else {
            mWindowManager.updateViewLayout(this, para);
        }
        // Icons are resized before the community icon is loaded, so the cached or downloaded
        // drawable replaces the resized placeholder rather than being overwritten by it.
        reSizeIcon();
        loadIconImageView();
        RelativeLayout.LayoutParams params = (LayoutParams) mContainer
                .getLayoutParams();
        mContainer.setLayoutParams(params);
        this.setVisibility(View.VISIBLE);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        requestFocus();
        this.setClickable(true);
        isShowed = true;
    }

    /**
     * 将图标大小换算
     */
    private void reSizeIcon() {
        try {
            //重定义icon大小
            int icon_width_pixel = ViewUtils.dip2px(getContext(), 54);
            Rect icon_bounds = new Rect(0, 0, icon_width_pixel, icon_width_pixel);

            // Index 1 of getCompoundDrawables is the top drawable; every entry is bounded to the
            // same 54dp square computed above.
            Drawable iconShareToBBS = mTvBbsShare.getCompoundDrawables()[1];
            iconShareToBBS.setBounds(icon_bounds);
            mTvBbsShare.setCompoundDrawables(null,iconShareToBBS,null,null);


            Drawable iconShareToWX = mTvWxShare.getCompoundDrawables()[1];
            iconShareToWX.setBounds(icon_bounds);
            mTvWxShare.setCompoundDrawables(null,iconShareToWX,null,null);

            Drawable iconShareToWXTimeLine = mTvWxTimeLineShare.getCompoundDrawables()[1];
            iconShareToWXTimeLine.setBounds(icon_bounds);
            mTvWxTimeLineShare.setCompoundDrawables(null,iconShareToWXTimeLine,null,null);

            Drawable iconShareToQQ = mTvQQShare.getCompoundDrawables()[1];
            iconShareToQQ.setBounds(icon_bounds);
            mTvQQShare.setCompoundDrawables(null,iconShareToQQ,null,null);

            Drawable iconShareToQzone = mTvQZoneShare.getCompoundDrawables()[1];
            iconShareToQzone.setBounds(icon_bounds);
            mTvQZoneShare.setCompoundDrawables(null,iconShareToQzone,null,null);
        } catch (Exception e) {
            // A view without a top drawable throws here, which skips resizing for the entries
            // after it.
            e.printStackTrace();
        }

    }

    /**
     * 社区入口的icon，首次从后台拉取，之后使用缓存
     */
    private void loadIconImageView() {

        if (mTvBbsShare != null) {
            // Cache hit: the stored bitmap is applied synchronously at the same 54dp size used for
            // the other icons.
            if (mIconCacheShareToBBS != null) {
                Drawable d = new BitmapDrawable(mIconCacheShareToBBS);
                int icon_width_pixel = ViewUtils.dip2px(mTvBbsShare.getContext(), 54);
                d.setBounds(new Rect(0, 0, icon_width_pixel, icon_width_pixel));
                mTvBbsShare.setCompoundDrawables(null, d, null, null);
            } else {
                // Cache miss: a new thread starts on each show until a decode succeeds, since a
                // null bitmap or any exception leaves the cache empty.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            Bitmap bitmap = null;
                            // The request carries the QQ app id from YSDKSystem as a query
                            // parameter.
                            InputStream in = new URL(
                                    "https://icons.example/iconshare/query_icon_logo/?appid="
                                            + YSDKSystem.getInstance().getQQAppId()).openStream();
                            bitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            if (bitmap != null) {
                                mIconCacheShareToBBS = bitmap;

                                // Posting to the entry view moves the drawable update onto the UI
                                // thread, which owns the view hierarchy.
                                mTvBbsShare.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        Drawable d = new BitmapDrawable(
                                                mIconCacheShareToBBS);
                                        int icon_width_pixel = ViewUtils.dip2px(
                                                mTvBbsShare
                                                        .getContext(),
                                                54);
                                        d.setBounds(new Rect(0, 0, icon_width_pixel,
                                                icon_width_pixel));

                                        mTvBbsShare.setCompoundDrawables(null,
                                                d,
                                                null,
                                                null);
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).start();

            }

        }
    }

    public void hideSharePanel() {
        mWindowManager = getWindowManager();
        mWindowManager.removeView(this);
        isShowed = false;
    }

    /**
     * 获取当前Activity的 WindowManager，首次获取后缓存
     *
     * @return
     */
    private WindowManager getWindowManager() {
        // Resolved once from the activity that YSDKSystem holds at first use; later activity
        // changes do not refresh this cached manager.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity()
                    .getSystemService(Activity.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * One callback per entry: onClick calls exactly one of them for an entry tap and none for a
     * background tap.
     */
    public interface OnShareClickListener {
        void onShareBBS();
        void onShareWX();
        void onShareWX_Timeline();
        void onShareQQ();
        void onShareQZone();
    }
}
