/*
 * Static helpers for cloud-game requests. genReqUrl chooses the test or release base address by
 * the test-and-debug flag and inserts the command. getHashTokenValue applies a djb2-style hash to
 * a number's decimal digits.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.ArrayList;

public class CloudGameRequestHelper {
    private static final String TEST_BASE_URL = "http://api-test.example/cmd/%s?";
    private static final String BASE_URL = "https://api.example/cmd/%s?";

    /**
     * 生成请求url
     *
     * @param urlCmd cmd参数
     * @return url
     */
    public static String genReqUrl(final String urlCmd) {
        final String baseUrl;
        if (YSDKSystem.getInstance().isTestAndDebug()) {
            baseUrl = TEST_BASE_URL;
        } else {
            baseUrl = BASE_URL;
        }

        // The result ends with "?", so callers such as getUrl can append query parameters
        // directly.
        return String.format(baseUrl, urlCmd);
    }

    public static int getHashTokenValue(long token){

        ArrayList<Short> digits = new ArrayList<Short>();
        // Collects digits most significant first: 307 gives 3, 0, 7. Zero or a negative token
        // gives no digits, and the hash is then 5381.
        for(; token > 0L; token /= 10L){
            digits.add(0,(short)(token%10L));
        }

        int t = 5381;
        for(int i = 0;i < digits.size();i++){
            int j = digits.get(i);
            // djb2 step: t = t*33 + j, overflowing in int. For token 7: 5381*33 + 7 = 177580.
            t += (t << 5) + j;
        }

        // Clearing the sign bit keeps the result non-negative even after int overflow.
        return t & Integer.MAX_VALUE;
    }
}
