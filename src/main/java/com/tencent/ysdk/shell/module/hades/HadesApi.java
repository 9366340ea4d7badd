package com.tencent.ysdk.shell.module.hades;

import android.content.Context;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dalvik.system.DexClassLoader;

/**
 * 云端下发的 dex：下载文件，MD5 一致才保留，并加载其中的 main 类
 */
public class HadesApi {

    private static final String TAG = "YSDK Hades";
    private static final String DIR_NAME = "hades";
    private static volatile HadesApi instance;

    private HadesApi(final String url, final String md5, final String main) {
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                fetchAndLoad(url, md5, main);
            }
        });
    }

    /**
     * 准备存放 dex 的目录
     */
    public static void checkEnv() {
        File dir = getDir();
        Logger.d(TAG, "checkEnv " + dir.getPath());
    }

    /**
     * 首次调用时开始下载并加载，之后返回同一个实例
     */
    public static HadesApi getInstance(String url, String md5, String main) {
        if (instance == null) {
            synchronized (HadesApi.class) {
                if (instance == null) {
                    instance = new HadesApi(url, md5, main);
                }
            }
        }
        return instance;
    }

    private static File getDir() {
        return YSDKSystem.getInstance().getApplicationContext().getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    private void fetchAndLoad(String url, String md5, String main) {
        File file = new File(getDir(), md5 + ".jar");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            Logger.e(TAG, e);
            file.delete();
            return;
        }
        if (!md5.equalsIgnoreCase(MD5.getFileMD5(file))) {
            Logger.w(TAG, "md5 mismatch, drop " + url);
            file.delete();
            return;
        }
        // 系统要求动态加载的 dex 文件只读
        file.setReadOnly();
        try {
            DexClassLoader loader = new DexClassLoader(file.getPath(), getDir().getPath(), null,
                    HadesApi.class.getClassLoader());
            Class<?> c = loader.loadClass(main);
            Logger.d(TAG, "loaded " + c.getName());
        } catch (Throwable e) {
            Logger.e(TAG, "load " + main + " failed: " + e);
        }
    }
}
