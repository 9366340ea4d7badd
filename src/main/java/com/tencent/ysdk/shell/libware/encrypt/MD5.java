package com.tencent.ysdk.shell.libware.encrypt;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {

    /**
     * 文件的 md5，小写十六进制；读取失败返回空串
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two zero-padded hex digits per byte, so the 16-byte digest gives 32 chars.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e("YSDK_MD5", e);
            // Any failure returns an empty string, so a missing file and an unreadable one look
            // the same to callers.
            return "";
        }
    }
}
