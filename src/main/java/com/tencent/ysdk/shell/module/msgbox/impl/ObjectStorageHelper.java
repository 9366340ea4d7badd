package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 把可序列化对象存进应用私有目录下以 key 命名的文件，重启后仍可读回
 */
public class ObjectStorageHelper {

    private static File getFile(String key) {
        // The key is used as a file name under the app's files directory.
        return new File(YSDKSystem.getInstance().getApplicationContext().getFilesDir(), key);
    }

    /**
     * 没有保存过或读取失败时返回 null
     */
    public static Object read(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Returns null on a missing file, a failed read or a class mismatch, and also when
            // null was stored.
            return in.readObject();
        } catch (Exception e) {
            Logger.e("YSDK MSGBOX", e);
            return null;
        }
    }

    public static void save(String key, Serializable object) {
        // Opening the file truncates it, so a write that fails part-way leaves a partial file. A
        // later read then returns null.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeObject(object);
        } catch (Exception e) {
            // Failures are only logged; the caller cannot tell the object was not saved.
            Logger.e("YSDK MSGBOX", e);
        }
    }
}
