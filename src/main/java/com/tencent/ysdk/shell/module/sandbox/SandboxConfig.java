package com.tencent.ysdk.shell.module.sandbox;

/**
 * 沙箱运行环境
 */
public class SandboxConfig {

    /**
     * 本应用直接安装运行，不在应用宝的沙箱里
     */
    public static boolean isSandboxEnv() {
        // Always false, so every caller takes the non-sandbox path.
        return false;
    }
}
