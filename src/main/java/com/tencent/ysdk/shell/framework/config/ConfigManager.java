package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 云端下发的配置：一个键值 JSON，覆盖 ysdkconf.ini 中同名的值；最近一份存下来，下次启动先用它
 */
public class ConfigManager {
    private static final String TAG = "YSDK_CONFIG";
    private static final String KEY_CLOUD_CONF = "KEY_CLOUD_CONF";
    private static volatile ConfigManager instance;

    private volatile Map<String, String> mCloudConf = new HashMap<>();
    private int mPlatform;
    private String mOpenId;

    private ConfigManager() {
        // Starts from the last saved config, so cloud values apply before the first pull. "{}"
        // means nothing has been saved.
        parseCloudConf((String) AppSharePreferenceMgr.get(KEY_CLOUD_CONF, "{}"));
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 记下下一份云端配置所属的用户
     */
    public void initSpecialConfig(int platform, String openid) {
        // These fields are used only in the log line of parseCloudConf.
        mPlatform = platform;
        mOpenId = openid;
    }

    /**
     * 解析云端配置，整体替换上一份
     */
    public void parseCloudConf(String conf) {
        Logger.d(TAG, "cloud conf for " + mPlatform + "/" + mOpenId + ": " + conf);
        try {
            // Invalid JSON keeps the previous map and leaves the saved copy unchanged.
            JSONObject json = new JSONObject(conf);
            Map<String, String> values = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-string values are stored in string form, so 5 becomes "5".
                values.put(key, json.optString(key));
            }
            // The whole map is swapped through a volatile field, so readers see either the old map
            // or the new one, never a mix.
            mCloudConf = values;
            AppSharePreferenceMgr.put(KEY_CLOUD_CONF, conf);
        } catch (Exception e) {
            Logger.e(TAG, "bad cloud conf: " + e);
        }
    }

    String getCloudValue(String key) {
        return mCloudConf.get(key);
    }
}
