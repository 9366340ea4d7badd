package com.tencent.ysdk.shell.libware.util;

import com.tencent.ysdk.shell.libware.file.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

    public static byte[] hmacSha256(byte[] data, byte[] key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            Logger.e("YSDK_CIPHER", e);
            // Returns an empty array instead of throwing. A successful result is always 32 bytes.
            return new byte[0];
        }
    }
}
