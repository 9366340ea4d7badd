package com.tencent.ysdk.shell.module.stat;

import java.util.Map;

/**
 * 统计模块接口
 */
public interface StatInterface {

    boolean reportEvent(String eventName, Map<String, String> params, boolean realtimeUpload);

    boolean reportEvent(String eventName, boolean isSuccess, long fcost, long wcost,
                        Map<String, String> reportParams, Map<String, String> beaconParams,
                        boolean realtimeUpload);

    String getIMEI();

    void switchBeaconStrategy(boolean allowCollect);

    /**
     * 上报中使用的错误码
     */
    enum ErrorCode {
        /**
         * The numbers are what reports carry. Keep existing values unchanged and give new entries
         * unused numbers.
         */
        PULL_CONFIG_RESPONSE_NULL(1001),
        ICON_CONFIG_RESPONSE_NULL(1002),
        MSGBOX_RESPONSE_NULL(1003);

        private final int errorCode;

        ErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
