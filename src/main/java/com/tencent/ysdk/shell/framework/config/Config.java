package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读 assets/ysdkconf.ini 的配置，云端下发的值（ConfigManager）优先
 */
public class Config {
    private static final String CONF_FILE = "ysdkconf.ini";
    private static Properties sLocal;

    /**
     * Only a successful read is cached. After a failure an empty set is returned, and the next
     * call tries the file again.
     */
    private static synchronized Properties local() {
        if (sLocal != null) {
            return sLocal;
        }
        Properties props = new Properties();
        try (InputStream in = YSDKSystem.getInstance().getApplicationContext().getAssets().open(CONF_FILE)) {
            props.load(in);
            sLocal = props;
        } catch (Exception e) {
            Logger.e("YSDK_CONFIG", "read " + CONF_FILE + " failed: " + e);
        }
        return props;
    }

    private static String read(String key) {
        // A cloud value wins even when it is an empty string.
        String value = ConfigManager.getInstance().getCloudValue(key);
        return value != null ? value : local().getProperty(key);
    }

    public static String readConfig(String key, String defaultValue) {
        String value = read(key);
        // Values are trimmed, and a key absent from both sources gives the default.
        return value != null ? value.trim() : defaultValue;
    }

    public static int readConfig(String key, int defaultValue) {
        try {
            // Missing or non-numeric values such as "12a" give the default, while " 12 " parses as
            // 12.
            return Integer.parseInt(readConfig(key, "").trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "1"/"true" 为开，"0"/"false" 为关，其他用默认值
     */
    public static boolean isSwitchEnabled(String key, boolean defaultValue) {
        String value = readConfig(key, "");
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
