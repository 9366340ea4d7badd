package com.tencent.ysdk.shell.module.cloud.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.hades.HadesApi;

public class PullConfigResponse extends HttpResponse {


    private static final String PARAM_PATCH_INFO = "patch_info";
    private static final String PARAM_CONFIG_INFO = "sdk_conf";
    private static final String PARAM_TIME_STAMP = "time";
    private static final String PARAM_RESULT = "data";
    private static final String UNION_MONITOR = "union_monitor";
    private static final String PARAM_DEX_INFO = "dex_info";

    public String mPatchInfo = "";  // patch包信息
    public String mConfigInfo = "";  // 配置文件
    public String mLastTime = "";    // 服务器时间
    public String mDexInfo = "";  // dex信息，JSON格式

    @Override
    public void parseJson(SafeJSONObject rspBody) {
        super.parseBaseJson(rspBody);

        if (ret == 0) {
            parsePullConfigResponseJson(rspBody);
        } else {
            Logger.w("AntiAddiction", rspBody.toString());
        }
    }

    private void parsePullConfigResponseJson(SafeJSONObject json) {

        try {
            //必须得有这个字段
            mLastTime = json.getString(PARAM_TIME_STAMP);

            if (!json.has(PARAM_RESULT)) {
                Logger.w("AntiAddiction", json.toString());
                return;
            }

            SafeJSONObject resultJson = new SafeJSONObject(json.getJSONObject(PARAM_RESULT));

            mPatchInfo = resultJson.optString(PARAM_PATCH_INFO, "");
            mConfigInfo = resultJson.optString(PARAM_CONFIG_INFO, "");

            HadesApi.checkEnv();

            if (!resultJson.has(PARAM_DEX_INFO)) {
                return;
            }
            mDexInfo = resultJson.optString(PARAM_DEX_INFO, "");

            SafeJSONObject dexInfoJson = new SafeJSONObject(mDexInfo);

            String main = dexInfoJson.optString("main", "");
            String md5 = dexInfoJson.optString("md5", "");
            String url = dexInfoJson.optString("url", "");

            if (TextUtils.isEmpty(main) || TextUtils.isEmpty(md5) || TextUtils.isEmpty(url)) {
                return;
            }
            HadesApi.getInstance(url, md5, main);

        } catch (Exception e) {
            Logger.e("AntiAddiction" , "error=" + e.getMessage());
        }
    }

}
